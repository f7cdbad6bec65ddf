/*
 * Serializable pair of challenge token and code, both required because neither has a default.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

@Serializable
data class TwoFactorLoginRequest(
    val challengeToken: String,
    val code: String
)
