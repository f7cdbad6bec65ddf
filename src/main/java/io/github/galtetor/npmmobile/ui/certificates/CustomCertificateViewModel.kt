/*
 * Holds the form state for uploading a custom certificate and sends each step to the server
 * through graph.session. Picks go through PickCertificateFile. files() builds the bytes once both
 * certificate and key are present, and validate and upload take that result. For a new certificate
 * (id 0), upload creates the record before sending the files, then refreshes the repository's
 * certificate list and sets done. The fields are Compose state, so the UI sees each change, and
 * busy is cleared whenever an upload ends.
 */
package io.github.galtetor.npmmobile.ui.certificates

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.galtetor.npmmobile.core.CertificateFiles
import io.github.galtetor.npmmobile.core.CertificateValidation
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.ui.UiError
import io.github.galtetor.npmmobile.ui.hosts.PickCertificateFile
import io.github.galtetor.npmmobile.ui.isCancellation
import io.github.galtetor.npmmobile.ui.runCallCatching
import io.github.galtetor.npmmobile.ui.toUiError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/** Form state for a custom certificate; when editing an existing one (id != 0) its name is loaded. */
internal class CustomCertificateViewModel(val graph: AppGraph, val id: Int) : ViewModel() {
    var name by mutableStateOf("")
    var certificate by mutableStateOf<PickedFile?>(null)
    var key by mutableStateOf<PickedFile?>(null)
    var intermediate by mutableStateOf<PickedFile?>(null)
    var validation by mutableStateOf<CertificateValidation?>(null)
    var validationError by mutableStateOf<UiError?>(null)
    var busy by mutableStateOf<String?>(null)
    var error by mutableStateOf<UiError?>(null)
    var showErrors by mutableStateOf(false)
    var done by mutableStateOf(false)

    init {
        if (id != 0) viewModelScope.launch {
            // A failed lookup is swallowed and leaves name empty; only a loaded niceName fills the
            // field.
            runCatching { graph.session.call { it.certificate(id) } }.getOrNull()?.let { name = it.niceName }
        }
    }

    /** Null until both the certificate and the key have been picked. */
    fun files(): CertificateFiles? =
        certificate?.let { c -> key?.let { k -> CertificateFiles(c.bytes, k.bytes, intermediate?.bytes) } }

    /**
     * Runs PickCertificateFile on viewModelScope with this ViewModel, which, the context and the
     * URI.
     */
    fun pick(ctx: Context, uri: Uri, which: Int) {
        viewModelScope.launch { PickCertificateFile(this@CustomCertificateViewModel, which, ctx, uri)() }
    }

    suspend fun validate(files: CertificateFiles) {
        // Success stores the result in validation; a failure sets validationError unless it is a
        // cancellation.
        runCallCatching { graph.session.call { it.validateCustomCertificate(files) } }
            .onSuccess { validation = it }
            .onFailure { if (!it.isCancellation) validationError = it.toUiError() }
    }

    /** A new certificate (id 0) is created under [name] first, then the files go up. */
    suspend fun upload(files: CertificateFiles) {
        try {
            // target is the new record's id when id is 0 and the existing id otherwise, so the
            // files always go to one certificate.
            val target = if (id == 0) graph.session.call { it.createCustomCertificate(name.trim()) }.id else id
            graph.session.call { it.uploadCertificate(target, files) }
            graph.repository.certificates.refresh()
            done = true
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops rather than showing it as a form
            // error.
            if (e is CancellationException) throw e
            error = e.toUiError()
        } finally {
            // Runs on success, failure and cancellation alike.
            busy = null
        }
    }
}
