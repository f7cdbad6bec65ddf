package io.github.galtetor.npmmobile.ui.hosts

import io.github.galtetor.npmmobile.core.Certificate
import io.github.galtetor.npmmobile.core.HostStatus
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.core.User

import java.io.File
import java.time.Instant

/**
 * Sort orders: disabled hosts after the others, newest files first, certificates by
 * expiry (missing expiry last, or first when compared as null), users by lower-cased
 * display name.
 */
private class HostListCompareBy1(private val classId: Byte) : Comparator<Any?> {
  override fun compare(p0: Any?, p1: Any?) : Int = when (classId) {
    0.toByte() -> {
        // Each branch casts, so items of the wrong type for the class id throw ClassCastException.
        val h0 = p0 as NpmHost; val h1 = p1 as NpmHost
        val a0 = h0.status == HostStatus.Disabled
        val a1 = h1.status == HostStatus.Disabled
        // false orders before true, so Disabled against any other status gives 1.
        a0.compareTo(a1)
    }
    // Arguments are swapped, so a larger lastModified sorts first.
    1.toByte() -> ((p1 as File).lastModified().compareTo((p0 as File).lastModified()))
    2.toByte() -> {
        // A null expiry becomes Instant.MAX and so is never before a real date.
        val a0 = (p0 as Certificate).expiresAt ?: Instant.MAX
        val a1 = (p1 as Certificate).expiresAt ?: Instant.MAX
        a0.compareTo(a1)
    }
    // compareValues orders null before any value.
    3.toByte() -> compareValues((p0 as Certificate).expiresAt, (p1 as Certificate).expiresAt)
    else -> {
        (p0 as User).displayName.lowercase().compareTo((p1 as User).displayName.lowercase())
    }
  }
}
