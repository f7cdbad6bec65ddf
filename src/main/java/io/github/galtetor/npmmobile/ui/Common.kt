/*
 * Helpers shared by the screens: turning a failure into a UiError, opening a link, copying text,
 * and running a server call into a Result. isCancellation and isGone then classify such failures.
 */
package io.github.galtetor.npmmobile.ui

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PersistableBundle
import io.github.galtetor.npmmobile.core.NpmException
import java.util.concurrent.CancellationException

/** The error as the screens show it; only API errors carry details. */
internal fun Throwable.toUiError(): UiError = when (this) {
    is NpmException.Api -> UiError(message ?: "Request failed (HTTP $status)", details)
    is NpmException -> UiError(message ?: "Something went wrong.")
    else -> UiError("Something went wrong: ${message ?: javaClass.simpleName}")
}

/** Opens [url] in the browser; nothing happens when no app can show it. */
fun openUrl(context: Context, url: String) {
    // runCatching swallows ActivityNotFoundException and any other error from startActivity.
    // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the activity.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** Puts [text] on the clipboard; [sensitive] text is kept out of the clipboard preview. */
fun copyToClipboard(context: Context, label: String, text: String, sensitive: Boolean = false) {
    val clip = ClipData.newPlainText(label, text)
    // EXTRA_IS_SENSITIVE exists from API 33; on older versions the clip is copied without the
    // mark.
    if (sensitive && Build.VERSION.SDK_INT >= 33) {
        clip.description.extras = PersistableBundle().apply { putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true) }
    }
    context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(clip)
}

/** Like [runCatching] for a call to the server, keeping a cancellation as a failure to check. */
internal suspend fun <T> runCallCatching(block: suspend () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: Exception) {
        Result.failure(e)
    }

/**
 * On the JVM, coroutine cancellation uses this same exception type.
 */
internal val Throwable.isCancellation get() = this is CancellationException

/** The object no longer exists on the server. */
internal val Throwable.isGone get() = this is NpmException.Api && status == 404
