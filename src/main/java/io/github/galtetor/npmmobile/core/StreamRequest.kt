/*
 * Serializable request that maps an incoming port to a forwarding host and port.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Omitted fields default to TCP-only forwarding, no certificate and null meta, and certificateId
 * is encoded through CertificateRefSerializer.
 */
@Serializable
data class StreamRequest(
    val incomingPort: Int,
    val forwardingHost: String,
    val forwardingPort: Int,
    val tcpForwarding: Boolean = true,
    val udpForwarding: Boolean = false,
    @Serializable(with = CertificateRefSerializer::class)
    val certificateId: CertificateRef = CertificateRef.None,
    val meta: JsonObject? = null
)
