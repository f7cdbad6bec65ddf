/*
 * Serializable payload for a dead host: its domain names plus SSL, HSTS, HTTP/2 and
 * advanced-config options.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only domainNames lacks a default.
 */
@Serializable
data class DeadHostRequest(
    val domainNames: List<String>,
    val certificateId: CertificateRef = CertificateRef.None,
    val sslForced: Boolean = false,
    val hstsEnabled: Boolean = false,
    val hstsSubdomains: Boolean = false,
    val http2Support: Boolean = false,
    val advancedConfig: String = "",
    val meta: JsonObject? = null,
)
