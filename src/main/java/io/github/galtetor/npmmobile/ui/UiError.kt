package io.github.galtetor.npmmobile.ui

/** A user-facing error: a one-line [message] and optional [details]. */
internal data class UiError(val message: String, val details: String? = null)
