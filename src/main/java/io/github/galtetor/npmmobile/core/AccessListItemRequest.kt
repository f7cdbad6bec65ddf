/*
 * Serializable username and password pair; both fields are required when decoded.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

@Serializable
data class AccessListItemRequest(
    val username: String,
    val password: String,
)
