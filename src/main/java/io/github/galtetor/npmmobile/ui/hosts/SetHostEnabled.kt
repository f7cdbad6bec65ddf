/*
 * Switches a host on or off on the server, then refreshes the editor from it. run calls enable,
 * fetches the host again through FetchOrPersistCall, and stores the result and a message on the
 * editor model. Finally it tells the repository that the host list of that kind changed.
 */
package io.github.galtetor.npmmobile.ui.hosts

import io.github.galtetor.npmmobile.core.NpmClient
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.ui.toUiError

import java.util.concurrent.CancellationException

internal class SetHostEnabled(
    private val host: NpmHost,
    private val enabled: Boolean,
) {
    suspend fun run(model: HostEditorViewModel) {
        val graph = model.graph
        try {
            // Uses the editor's kind with the given host's id.
            graph.session.call { enable(model, it) }
            // Variant 2 fetches, so the host shown reflects the server after the change.
            val latest = graph.session.call { FetchOrPersistCall(model, 2)(it) }
            model.host = latest
            model.message = if (enabled) "Enabled" else "Disabled"
            // Reached only if both calls succeed.
            graph.repository.hostsChanged(model.kind)
        } catch (error: Exception) {
            // Cancellation is rethrown, so the coroutine stops instead of showing an error
            // message.
            if (error is CancellationException) throw error
            // A failure in either call becomes the message and leaves host unchanged.
            model.message = error.toUiError().message
        } finally {
            // busy is cleared on success, failure and cancellation alike.
            model.busy = null
        }
    }

    private suspend fun enable(model: HostEditorViewModel, client: NpmClient) {
        if (enabled) client.enableHost(model.kind, host.id) else client.disableHost(model.kind, host.id)
    }
}
