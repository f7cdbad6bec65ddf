/*
 * Models a serializable user record whose fields default when absent, and answers per-section
 * access checks: an "admin" role passes every check, while others are judged by their section
 * permission level.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val id: Int = 0,
    val createdOn: String? = null,
    val modifiedOn: String? = null,
    @Serializable(with = LenientBooleanSerializer::class)
    val isDisabled: Boolean = false,
    val email: String = "",
    val name: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val roles: List<String> = emptyList(),
    val permissions: UserPermissions? = null,
) {
    fun canView(section: Section): Boolean {
        if (isAdmin) return true
        // A null permissions field falls back to a default UserPermissions, so a level is always
        // looked up.
        val level = (permissions ?: UserPermissions()).level(section)
        return level != "hidden"
    }

    fun canManage(section: Section): Boolean {
        if (isAdmin) return true
        return (permissions ?: UserPermissions()).level(section) == "manage"
    }

    /**
     * Uses name, then nickname, then email, skipping blank ones.
     */
    val displayName: String
        get() = name.ifBlank { nickname.ifBlank { email } }

    val isAdmin: Boolean
        get() = roles.contains("admin")
}
