package io.github.galtetor.npmmobile.ui

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PersistableBundle
import io.github.galtetor.npmmobile.core.NpmException

/** The error as the screens show it; only API errors carry details. */
internal fun Throwable.toUiError(): UiError = when (this) {
    is NpmException.Api -> UiError(message ?: "Request failed (HTTP $status)", details)
    is NpmException -> UiError(message ?: "Something went wrong.")
    else -> UiError("Something went wrong: ${message ?: javaClass.simpleName}")
}

/** Puts [text] on the clipboard; a [sensitive] text is kept out of the clipboard preview. */
fun copyToClipboard(context: Context, label: String, text: String, sensitive: Boolean = false) {
    val clip = ClipData.newPlainText(label, text)
    if (sensitive) clip.description.extras = PersistableBundle().apply { putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true) }
    context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(clip)
}

/** Opens [url] in the app that handles it, usually the browser. */
fun openUrl(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
