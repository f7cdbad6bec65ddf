package io.github.galtetor.npmmobile.ui

import io.github.galtetor.npmmobile.core.NpmException

/** The error as the screens show it; only API errors carry details. */
internal fun Throwable.toUiError(): UiError = when (this) {
    is NpmException.Api -> UiError(message ?: "Request failed (HTTP $status)", details)
    is NpmException -> UiError(message ?: "Something went wrong.")
    else -> UiError("Something went wrong: ${message ?: javaClass.simpleName}")
}
