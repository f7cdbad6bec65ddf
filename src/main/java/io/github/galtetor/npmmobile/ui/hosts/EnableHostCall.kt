/*
 * Enables or disables one host on the server, choosing the client call from the enabled flag fixed
 * at construction.
 */
package io.github.galtetor.npmmobile.ui.hosts

import io.github.galtetor.npmmobile.core.NpmClient
import io.github.galtetor.npmmobile.core.NpmHost

internal class EnableHostCall(
    private val host: NpmHost,
    private val enabled: Boolean,
) {
    suspend operator fun invoke(client: NpmClient) {
        if (enabled) client.enableHost(host.kind, host.id)
        else client.disableHost(host.kind, host.id)
    }
}
