package io.github.galtetor.npmmobile.ui.certificates

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.github.galtetor.npmmobile.core.Certificate
import io.github.galtetor.npmmobile.data.AppGraph

import kotlinx.coroutines.launch

/**
 * Detail state for one certificate. Loading starts as true and the certificate is fetched as soon
 * as the model is built.
 */
class CertificateDetailViewModel(val graph: AppGraph, val id: Int) : ViewModel() {
    var cert by mutableStateOf<Certificate?>(null)
    var loading by mutableStateOf(true)
    var loadError by mutableStateOf<String?>(null)
    var busy by mutableStateOf<String?>(null)
    var error by mutableStateOf<String?>(null)
    var message by mutableStateOf<String?>(null)
    var deleted by mutableStateOf(false)

    init { load() }

    private fun load() {
        // Clears any earlier load error so a failed load is not shown next to a fresh attempt.
        loading = true; loadError = null
        viewModelScope.launch {
            try {
                cert = graph.withClient(CertificateDetailLoadAction(this@CertificateDetailViewModel, 0)) as Certificate?
            } catch (e: Exception) {
                loadError = e.message
            } finally {
                // Runs on both success and failure, so the spinner never stays on after an error.
                loading = false
            }
        }
    }

    // Only one action runs at a time; busy holds the label of the running one.
    fun act(label: String, block: suspend () -> Unit) {
        // A call made while another action is running is dropped, not queued.
        if (busy != null) return
        busy = label
        error = null
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                error = e.message
            } finally {
                // Cleared even when the block throws, so a failed action never blocks later ones.
                busy = null
            }
        }
    }
}
