/*
 * Updates one field of a user's permissions in the editor model. The field byte picks which of the
 * seven fields gets the new value, and the model receives a copy of the captured UserPermissions
 * with only that field replaced.
 */
package io.github.galtetor.npmmobile.ui.users

import io.github.galtetor.npmmobile.core.UserPermissions

// Writes the permission that [field] picks back into the editor model.
class PermissionChange(
    val model: UserEditorViewModel,
    val permissions: UserPermissions,
    val field: Byte,
) : Function1<String, Unit> {

    /**
     * For example, field 1 with value v replaces deadHosts with v and keeps the other six fields
     * as they are in the snapshot.
     */
    override fun invoke(value: String) {
        // Every branch copies the captured permissions snapshot, not the model's current value.
        // Callers must rebuild this lambda whenever that snapshot changes, or a later edit
        // restores stale fields.
        when (field) {
            0.toByte() -> {
                model.permissions = permissions.copy(streams = value)
            }
            1.toByte() -> {
                model.permissions = permissions.copy(deadHosts = value)
            }
            2.toByte() -> {
                model.permissions = permissions.copy(accessLists = value)
            }
            3.toByte() -> {
                model.permissions = permissions.copy(certificates = value)
            }
            4.toByte() -> {
                model.permissions = permissions.copy(visibility = value)
            }
            5.toByte() -> {
                model.permissions = permissions.copy(proxyHosts = value)
            }
            else -> {
                // Any field id above 5 sets redirectionHosts.
                model.permissions = permissions.copy(redirectionHosts = value)
            }
        }
    }
}
