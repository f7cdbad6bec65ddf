/*
 * Holds the settings of one redirection host as an immutable value that kotlinx.serialization can
 * encode and decode.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only the domain names, forward code, scheme and domain must be given; every flag defaults to
 * false, advancedConfig to empty, meta to null and certificateId to CertificateRef.None.
 */
@Serializable
data class RedirectionHostRequest(
    val domainNames: List<String>,
    val forwardHttpCode: Int,
    val forwardScheme: String,
    val forwardDomainName: String,
    val preservePath: Boolean = false,
    val certificateId: CertificateRef = CertificateRef.None,
    val sslForced: Boolean = false,
    val hstsEnabled: Boolean = false,
    val hstsSubdomains: Boolean = false,
    val http2Support: Boolean = false,
    val blockExploits: Boolean = false,
    val advancedConfig: String = "",
    val meta: JsonObject? = null,
)
