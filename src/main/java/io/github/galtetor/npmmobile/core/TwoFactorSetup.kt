/*
 * Serializable secret and otpauthUrl whose empty-string defaults let decoding succeed when either
 * field is absent.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

@Serializable
data class TwoFactorSetup(
    val secret: String = "",
    val otpauthUrl: String = ""
)
