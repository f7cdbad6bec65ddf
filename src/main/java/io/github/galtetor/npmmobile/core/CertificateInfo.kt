package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

/**
 * Parsed certificate details: common name, issuer and validity dates.
 */
@Serializable
data class CertificateInfo(
    val cn: String = "",
    val issuer: String = "",
    @Serializable(with = CertificateDates.Serializer::class) val dates: CertificateDates? = null,
)
