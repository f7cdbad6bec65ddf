/*
 * Loads a picked file on the IO dispatcher, stores it in the slot chosen by label and, once
 * model.files() returns a set, launches a server validation in the model's scope. A read failure
 * sets model.error and stops before any slot changes.
 */
package io.github.galtetor.npmmobile.ui.hosts

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

import androidx.lifecycle.viewModelScope

import io.github.galtetor.npmmobile.ui.UiError
import io.github.galtetor.npmmobile.ui.certificates.CustomCertificateViewModel
import io.github.galtetor.npmmobile.ui.certificates.PickedFile
import io.github.galtetor.npmmobile.ui.isCancellation
import io.github.galtetor.npmmobile.ui.runCallCatching
import io.github.galtetor.npmmobile.ui.toUiError

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Reads a picked file into the certificate (0), key (1) or intermediate (other) slot,
 * then validates the files once all required ones are present. */
internal class PickCertificateFile(
    private val model: CustomCertificateViewModel,
    private val label: Int,
    private val context: Context,
    private val uri: Uri,
) {
    suspend operator fun invoke() {
        val file = try {
            withContext(Dispatchers.IO) { readPickedFile(context, uri) }
        } catch (error: Exception) {
            // Cancellation is rethrown so the caller's coroutine still stops; only real read
            // failures become a message.
            if (error is CancellationException) throw error
            model.error = UiError("Can't read that file: ${error.message}")
            return
        }
        when (label) {
            0 -> model.certificate = file
            1 -> model.key = file
            else -> model.intermediate = file
        }
        // A null from files() ends here with the file stored but no validation started.
        val files = model.files() ?: return
        // Old results are cleared before the new request so the previous outcome isn't shown
        // meanwhile.
        model.validation = null
        model.validationError = null
        // Launched in the model's scope, so validation outlives this call and is cancelled when
        // the model is cleared.
        model.viewModelScope.launch {
            runCallCatching {
                model.graph.session.call { it.validateCustomCertificate(files) }
            }.onSuccess {
                model.validation = it
            }.onFailure { error ->
                if (!error.isCancellation) model.validationError = error.toUiError()
            }
        }
    }
}

/** The file's display name (else the last path segment) and its whole content. */
private fun readPickedFile(context: Context, uri: Uri): PickedFile {
    val resolver = context.contentResolver
    val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null }
        ?: uri.lastPathSegment.orEmpty()
    // A null stream from the resolver becomes an exception, which invoke reports as a read error.
    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: error("Nothing to read at $uri")
    return PickedFile(name, bytes)
}
