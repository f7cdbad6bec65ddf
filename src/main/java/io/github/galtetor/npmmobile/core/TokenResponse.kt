/*
 * Serializable token response in which every field has a default, so absent keys decode to null or
 * false.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The requires_2fa JSON key is read through LenientBooleanSerializer.
 */
@Serializable
data class TokenResponse(
    val token: String? = null,
    val expires: String? = null,
    @SerialName("requires_2fa")
    @Serializable(with = LenientBooleanSerializer::class)
    val requires2fa: Boolean = false,
    val challengeToken: String? = null
)
