package io.github.galtetor.npmmobile.ui.users

import io.github.galtetor.npmmobile.core.UserPermissions

// Writes one permission field, picked by field, back into the editor model.
class PermissionChange(
    val model: UserEditorViewModel,
    val permissions: UserPermissions,
    val field: Byte,
) : Function1<String, Unit> {

    override fun invoke(value: String) {
        // Every branch copies the captured permissions snapshot, not the model's current value.
        // Callers must rebuild this lambda whenever that snapshot changes, or a later edit
        // restores stale fields.
        when (field) {
            0.toByte() -> {
                val it: String = value
                model.permissions = permissions.copy(streams = it)
            }
            1.toByte() -> {
                val it: String = value
                model.permissions = permissions.copy(deadHosts = it)
            }
            2.toByte() -> {
                val it: String = value
                model.permissions = permissions.copy(accessLists = it)
            }
            3.toByte() -> {
                val it: String = value
                model.permissions = permissions.copy(certificates = it)
            }
            4.toByte() -> {
                val it: String = value
                model.permissions = permissions.copy(visibility = it)
            }
            5.toByte() -> {
                val it: String = value
                model.permissions = permissions.copy(proxyHosts = it)
            }
            else -> {
                val it: String = value
                model.permissions = permissions.copy(redirectionHosts = it)
            }
        }
    }
}
