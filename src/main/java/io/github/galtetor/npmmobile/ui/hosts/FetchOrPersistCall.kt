/*
 * Picks one suspending server call on a HostEditorViewModel by a variant byte and returns the
 * resulting NpmHost. Callers supply the NpmClient and must call it from a coroutine.
 */
package io.github.galtetor.npmmobile.ui.hosts

import io.github.galtetor.npmmobile.core.NpmClient
import io.github.galtetor.npmmobile.core.NpmHost

/** Server call for an editor's host: variant 1 persists it, any other variant fetches it. */
internal class FetchOrPersistCall(private val model: HostEditorViewModel, private val variant: Byte) {
    /**
     * Only variant 1 persists; 0 and every other value fetch, and SetHostEnabled passes 2 to
     * reload.
     */
    suspend operator fun invoke(client: NpmClient): NpmHost = when (variant) {
        // The id is read from the model when the call runs, not when the object is built.
        0.toByte() -> model.fetch(client, model.id)
        1.toByte() -> model.persist(client)
        else -> model.fetch(client, model.id)
    }
}
