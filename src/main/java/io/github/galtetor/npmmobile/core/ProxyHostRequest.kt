package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Proxy host settings. Only the first four fields are required; the rest
 * fall back to their defaults when missing.
 */
@Serializable
data class ProxyHostRequest(
    val domainNames: List<String>,
    val forwardScheme: String,
    val forwardHost: String,
    val forwardPort: Int,
    val certificateId: CertificateRef = CertificateRef.None,
    val sslForced: Boolean = false,
    val hstsEnabled: Boolean = false,
    val hstsSubdomains: Boolean = false,
    val trustForwardedProto: Boolean = false,
    val http2Support: Boolean = false,
    val blockExploits: Boolean = false,
    val cachingEnabled: Boolean = false,
    val allowWebsocketUpgrade: Boolean = false,
    val accessListId: Int = 0,
    val advancedConfig: String = "",
    val locations: List<LocationRequest> = emptyList(),
    /** Freeform metadata. */
    val meta: JsonObject? = null
)
