/*
 * Serializable client entry: one address plus a directive that defaults to allow.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

@Serializable
data class AccessListClient(
    val id: Int? = null,
    val address: String = "",
    val directive: String = "allow",
)
