/*
 * A certificate check result; certificateKey uses LenientBooleanSerializer and is false when
 * missing.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

@Serializable
data class CertificateValidation(
    val certificate: CertificateInfo? = null,
    @Serializable(with = LenientBooleanSerializer::class) val certificateKey: Boolean = false,
)
