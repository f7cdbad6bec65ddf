package io.github.galtetor.npmmobile.ui.certificates

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.galtetor.npmmobile.core.CertificateFiles
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.ui.UiError
import kotlinx.coroutines.launch

/** Form state for a custom certificate; when editing an existing one (id != 0) its name is loaded. */
class CustomCertificateViewModel(private val graph: AppGraph, private val id: Int) : ViewModel() {
    var name by mutableStateOf("")
    var certificate by mutableStateOf<PickedFile?>(null)
    var key by mutableStateOf<PickedFile?>(null)
    var intermediate by mutableStateOf<PickedFile?>(null)
    var validation by mutableStateOf<Validation?>(null)
    var validationError by mutableStateOf<UiError?>(null)
    var busy by mutableStateOf<String?>(null)
    var error by mutableStateOf<UiError?>(null)
    var showErrors by mutableStateOf(false)
    var done by mutableStateOf(false)

    init {
        // Id 0 means a new certificate, so nothing is fetched.
        if (id != 0) viewModelScope.launch {
            // A failed load is ignored, which leaves the name empty for the user to fill in.
            runCatching { graph.session.call { certificate(id) } }.getOrNull()?.let { name = it.niceName }
        }
    }

    /** Null until both the certificate and the key have been picked. */
    fun files(): CertificateFiles? =
        certificate?.let { c -> key?.let { k -> CertificateFiles(c.bytes, k.bytes, intermediate?.bytes) } }

    /**
     * Loading runs in viewModelScope, so it is cancelled when the view model is cleared.
     */
    fun pick(ctx: Context, uri: Uri, which: Int) {
        viewModelScope.launch { loadPickedFile(ctx, uri, which) }
    }
}
