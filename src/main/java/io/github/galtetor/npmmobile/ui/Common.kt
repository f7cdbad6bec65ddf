package io.github.galtetor.npmmobile.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.github.galtetor.npmmobile.core.NpmException

/** The error as the screens show it; only API errors carry details. */
internal fun Throwable.toUiError(): UiError = when (this) {
    is NpmException.Api -> UiError(message ?: "Request failed (HTTP $status)", details)
    is NpmException -> UiError(message ?: "Something went wrong.")
    else -> UiError("Something went wrong: ${message ?: javaClass.simpleName}")
}

/** Opens [url] in the browser; nothing happens when no app can show it. */
fun openUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
