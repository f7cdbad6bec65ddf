/*
 * Runs enable/disable and delete actions on hosts from the UI. Each action is keyed by host kind
 * and id in a busy set so a second tap is ignored while it runs. Success or failure is reported
 * only through message. Afterwards the repository is told that hosts of that kind changed, and the
 * key is released.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.ui.toUiError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

// After an action we only surface a message and ask the repository to broadcast the change;
// no local reload here.
class HostActionsViewModel(val graph: AppGraph) : ViewModel() {
    /**
     * Keys are (kind, id). A null id means all such hosts of one kind share a single key.
     */
    var busy by mutableStateOf<Set<Pair<HostKind, Int?>>>(emptySet())
        private set
    var message by mutableStateOf<String?>(null)

    // Run one action for [host], guarded against double-submission; [after] runs on success.
    fun run(host: NpmHost, successLabel: String, after: () -> Unit, action: suspend () -> Unit) {
        val key = Pair(host.kind, host.id)
        // A duplicate request for a host already in flight returns without launching anything.
        if (key in busy) return
        busy = busy + key
        viewModelScope.launch {
            try {
                action()
                message = "$successLabel ${host.title}"
                after()
            } catch (e: Exception) {
                // Cancellation is rethrown so that scope cancellation ends the coroutine instead
                // of being shown as an error.
                if (e is CancellationException) throw e
                message = e.toUiError().message
            } finally {
                // This runs on failure too, so observers still refresh. The key is removed only
                // after the notification.
                graph.repository.hostsChanged(host.kind)
                busy = busy - key
            }
        }
    }

    fun toggleEnabled(host: NpmHost) {
        // For a host with enabled = true, enable becomes false and success reads "Disabled
        // <title>".
        val enable = !host.enabled
        run(host, if (enable) "Enabled" else "Disabled", {}) {
            graph.session.call { EnableHostCall(host, enable)(it) }
        }
    }

    fun delete(host: NpmHost) {
        run(host, "Deleted", {}) {
            graph.session.call { it.deleteHost(host.kind, host.id) }
        }
    }
}
