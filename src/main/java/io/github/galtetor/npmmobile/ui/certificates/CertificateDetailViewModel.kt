/*
 * Holds the state of one certificate's detail screen as Compose state and runs its server calls in
 * viewModelScope. Loading fills cert, loading and loadError. User actions go through act, which
 * lets only one run at a time and turns failures into error. Each action calls graph.session, then
 * refreshes the shared certificate list in graph.repository so other screens see the change, and
 * reports success through message.
 */
package io.github.galtetor.npmmobile.ui.certificates

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.github.galtetor.npmmobile.core.Certificate
import io.github.galtetor.npmmobile.core.CertificateFiles
import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.ui.UiError
import io.github.galtetor.npmmobile.ui.toUiError

import java.security.KeyStore
import java.util.Base64

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CertificateDetailViewModel(val graph: AppGraph, val id: Int) : ViewModel() {
    /**
     * Null until the first load succeeds, and also null if the call returns null, since load casts
     * to Certificate?.
     */
    var cert by mutableStateOf<Certificate?>(null)
    var loading by mutableStateOf(true)
    /**
     * loadError covers only load, while error covers actions run through act, so a failed action
     * leaves the loaded certificate on screen.
     */
    var loadError by mutableStateOf<UiError?>(null)
    var busy by mutableStateOf<String?>(null)
    var error by mutableStateOf<UiError?>(null)
    var message by mutableStateOf<String?>(null)
    /**
     * Set only by deleteCertificate, after the server call and every refresh have finished.
     */
    var deleted by mutableStateOf(false)

    /**
     * Starts fetching as soon as the view model exists, which is why loading starts out true.
     */
    init { load() }

    fun load() {
        loading = true; loadError = null
        viewModelScope.launch {
            try {
                cert = graph.session.call(CertificateDetailCall(this@CertificateDetailViewModel, 0)) as Certificate?
            } catch (e: Exception) {
                loadError = e.toUiError()
            } finally {
                loading = false
            }
        }
    }

    // Only one action runs at a time; busy holds the label of the running one.
    fun act(label: String, block: suspend () -> Unit) {
        // A second action started while one runs is dropped, not queued.
        if (busy != null) return
        busy = label
        error = null
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                // Exceptions thrown by block, including those from the IO steps in download and
                // importPfx, end up here; busy is cleared in finally either way.
                error = e.toUiError()
            } finally {
                busy = null
            }
        }
    }

    fun clearMessage() {
        message = null
    }

    suspend fun renewCertificate() {
        // Replaces cert before refreshing the list, so this screen shows the new certificate even
        // if the refresh then throws.
        cert = graph.session.call(CertificateDetailCall(this, 3)) as Certificate
        graph.repository.certificates.refresh()
        message = "Certificate renewed"
    }

    suspend fun deleteCertificate() {
        graph.session.call(CertificateDetailCall(this, 1))
        graph.repository.certificates.refresh()
        // The hosts that used it now have no certificate.
        HostKind.entries.forEach { graph.repository.hosts(it).refresh() }
        // Set last, so it becomes true only when the call and all refreshes succeeded.
        deleted = true
    }

    /** Saves the certificate's files, as a zip, to [uri]. */
    fun download(context: Context, uri: Uri) = act("Downloading\u2026") {
        // The whole zip is held in memory before it is written.
        val zip = graph.session.call(CertificateDetailCall(this, 2)) as ByteArray
        // If openOutputStream returns null, the !! throws here and act reports it as error.
        withContext(Dispatchers.IO) { context.contentResolver.openOutputStream(uri)!!.use { it.write(zip) } }
        message = "Files saved"
    }

    /** Replaces the certificate's files with the key and chain of a password-less PKCS#12 file. */
    fun importPfx(context: Context, uri: Uri) = act("Importing\u2026") {
        val files = withContext(Dispatchers.IO) {
            val store = KeyStore.getInstance("PKCS12")
            // Both the store and, below, the key are read with an empty password.
            context.contentResolver.openInputStream(uri)!!.use { store.load(it, CharArray(0)) }
            // Takes the first alias that holds a private key; first throws when there is none, and
            // act reports it.
            val alias = store.aliases().toList().first { store.isKeyEntry(it) }
            val chain = store.getCertificateChain(alias)
            // The first chain entry becomes the certificate, and the rest are joined into one
            // intermediate PEM, which is null when the chain has a single entry.
            CertificateFiles(
                pem("CERTIFICATE", chain.first().encoded).toByteArray(),
                pem("PRIVATE KEY", store.getKey(alias, CharArray(0)).encoded).toByteArray(),
                chain.drop(1).joinToString("") { pem("CERTIFICATE", it.encoded) }.ifEmpty { null }?.toByteArray(),
            )
        }
        // Uploads before re-reading the certificate, so cert reflects the new files.
        graph.session.call { it.uploadCertificate(id, files) }
        cert = graph.session.call(CertificateDetailCall(this, 0)) as Certificate
        graph.repository.certificates.refresh()
        message = "Certificate files replaced"
    }

    /**
     * Wraps DER bytes in PEM armor; the MIME encoder breaks the Base64 every 64 characters with a
     * newline, so 96 bytes of DER give 128 characters on two lines.
     */
    private fun pem(type: String, der: ByteArray): String =
        "-----BEGIN $type-----\n" + Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(der) +
            "\n-----END $type-----\n"
}
