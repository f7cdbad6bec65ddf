/*
 * Username and password entry whose fields all default, so payloads missing any key still decode.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

@Serializable
data class AccessListItem(
    val id: Int? = null,
    val username: String = "",
    val password: String = "",
    val hint: String? = null,
)
