/*
 * Serializable holder for a single code string, which is required because it has no default.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

@Serializable
data class TwoFactorCodeRequest(
    val code: String
)
