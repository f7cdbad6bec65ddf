package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

/**
 * Parsed certificate details: common name, issuer and validity dates.
 */
@Serializable
data class CertificateInfo(
    val cn: String = "",
    val issuer: String = "",
    val dates: CertificateDates? = null,
)
