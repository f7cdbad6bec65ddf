/*
 * Serializable pair of a client address and a directive string.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

@Serializable
data class AccessListClientRequest(
    val address: String,
    val directive: String,
)
