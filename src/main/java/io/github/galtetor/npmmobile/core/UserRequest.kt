/*
 * Serializable user payload where roles default to empty, isDisabled to false, and auth is
 * optional free-form JSON.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class UserRequest(
    val name: String,
    val nickname: String,
    val email: String,
    val roles: List<String> = emptyList(),
    val isDisabled: Boolean = false,
    val auth: JsonObject? = null,
)
