/*
 * Adds NpmClient calls that delete or fully fetch the access list named by the editor model's id.
 */
package io.github.galtetor.npmmobile.ui.access

import io.github.galtetor.npmmobile.core.AccessList
import io.github.galtetor.npmmobile.core.NpmClient

/**
 * Run by the editor's delete through act, which reloads the lists and sets done only on success.
 */
internal suspend fun NpmClient.deleteAccessList(model: AccessListEditorViewModel) {
    action("DELETE", "nginx/access-lists/${model.id}")
}

/** GET /nginx/access-lists/{id}?expand=owner,items,clients → the fully-populated access list. */
internal suspend fun NpmClient.fetchAccessList(model: AccessListEditorViewModel): AccessList =
    call(
        "GET",
        "nginx/access-lists/${model.id}?expand=owner,items,clients",
        auth = true,
        AccessList.serializer(),
    )
