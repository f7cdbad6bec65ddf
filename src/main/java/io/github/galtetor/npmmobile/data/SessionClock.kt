package io.github.galtetor.npmmobile.data

/**
 * Wall-clock time source for [SessionManager], in epoch milliseconds.
 */
internal typealias TimeSource = () -> Long

/**
 * Device wall clock, which jumps if the system time is changed.
 */
internal val SystemTimeSource: TimeSource = System::currentTimeMillis
