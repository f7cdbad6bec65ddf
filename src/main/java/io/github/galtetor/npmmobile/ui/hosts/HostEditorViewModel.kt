package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.github.galtetor.npmmobile.core.DeadHost
import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.core.NpmClient
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.ui.UiError
import io.github.galtetor.npmmobile.ui.isCancellation
import io.github.galtetor.npmmobile.ui.isGone
import io.github.galtetor.npmmobile.ui.runCallCatching
import io.github.galtetor.npmmobile.ui.toUiError

import kotlinx.coroutines.launch

/**
 * Shared state for a create/edit host editor: loading the existing host, the busy and
 * message state, the field errors and the finish signal.
 *
 * Subclasses differ in how they fill, describe, validate and persist their host —
 * see [fill], [snapshot], [firstInvalidTab], [persist].
 */
internal abstract class HostEditorViewModel(
    val graph: AppGraph,
    val kind: HostKind,
    val id: Int,
) : ViewModel() {
    var host by mutableStateOf<NpmHost?>(null)
        internal set
    /**
     * Starts loading only when editing an existing host; id 0 means a new host with nothing to
     * fetch.
     */
    var loading by mutableStateOf(id != 0)
        internal set
    /** Label of the operation currently running, or null. */
    var busy by mutableStateOf<String?>(null)
    var loadError by mutableStateOf<UiError?>(null)
        internal set
    var saveError by mutableStateOf<UiError?>(null)
        private set
    var showErrors by mutableStateOf(false)
        private set
    var message by mutableStateOf<String?>(null)
        internal set
    var finished by mutableStateOf(false)
        private set
    var initialSnapshot: String? = null
        private set

    /** Whether this editor requests a certificate; false unless overridden. */
    open val requestsCertificate: Boolean
        get() = false

    fun start() {
        if (id == 0) {
            // A new host takes its baseline snapshot from the untouched fields straight away.
            initialSnapshot = snapshot()
        } else {
            loading = true
            loadError = null
            viewModelScope.launch {
                runCallCatching {
                    graph.session.call<NpmHost> { fetch(it, id) }
                }.onSuccess {
                    host = it
                    fill(it)
                    // Taken after fill, so the baseline holds the loaded values rather than the
                    // blank fields.
                    initialSnapshot = snapshot()
                    loading = false
                }.onFailure { error ->
                    when {
                        // Cancellation sets no error and leaves loading true.
                        error.isCancellation -> Unit
                        // A host that is gone on the server ends the editor instead of showing an
                        // error; loading stays true.
                        error.isGone -> finished = true
                        else -> {
                            // Other failures keep the fields empty and leave initialSnapshot
                            // unset.
                            loadError = error.toUiError()
                            loading = false
                        }
                    }
                }
            }
        }
    }

    /** Loads host [id]; by default a dead host, with its owner and certificate expanded. */
    open suspend fun fetch(client: NpmClient, id: Int): NpmHost =
        client.call("GET", "nginx/dead-hosts/$id?expand=owner,certificate", true, DeadHost.serializer())

    /** Enables or disables the loaded host on the server, then reloads it. No-op if
     * there's no host loaded yet. */
    fun setEnabled(enabled: Boolean) {
        // Returns before launching anything while no host is loaded.
        val h = host ?: return
        viewModelScope.launch {
            // busy is not set here; SetHostEnabled clears it when it finishes, whether or not it
            // succeeds.
            SetHostEnabled(h, enabled).run(this@HostEditorViewModel)
        }
    }

    /**
     * Saves the host once every field is valid, then tells the lists and closes the editor. A
     * requested certificate is issued by NPM during the save, which can take a while.
     */
    fun save() {
        showErrors = true
        if (firstInvalidTab() != null) return
        busy = if (requestsCertificate) "Requesting the certificate…" else "Saving…"
        saveError = null
        viewModelScope.launch {
            runCallCatching {
                graph.session.call { FetchOrPersistCall(this@HostEditorViewModel, 1)(it) }
            }.onSuccess {
                graph.repository.hostsChanged(kind)
                finished = true
            }.onFailure { error ->
                if (!error.isCancellation) saveError = error.toUiError()
            }
            busy = null
        }
    }

    /** Deletes the loaded host on the server and closes the editor. */
    fun delete() {
        val h = host ?: return
        busy = "Deleting…"
        viewModelScope.launch {
            runCallCatching {
                graph.session.call { it.deleteHost(h.kind, h.id) }
            }.onSuccess {
                graph.repository.hostsChanged(kind)
                finished = true
            }.onFailure { error ->
                if (!error.isCancellation) message = error.toUiError().message
            }
            busy = null
        }
    }

    /** Copies a loaded host into the editor's fields. */
    abstract fun fill(host: NpmHost)

    /** The first tab holding an invalid field, or null if every field is valid. */
    abstract fun firstInvalidTab(): Int?

    /** Saves the editor's host on the server. */
    abstract suspend fun persist(client: NpmClient): NpmHost

    /** A string form of the editor's field values. */
    abstract fun snapshot(): String
}
