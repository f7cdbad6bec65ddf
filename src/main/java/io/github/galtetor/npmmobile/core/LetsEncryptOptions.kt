package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * DNS-challenge metadata for a Let's Encrypt certificate.
 */
@Serializable
data class LetsEncryptOptions(
    val dnsChallenge: Boolean = false,
    val dnsProvider: String? = null,
    val dnsProviderCredentials: String? = null,
    val propagationSeconds: Int? = null,
    val keyType: String = "ecdsa",
) {
    /** Encodes these options as a JSON object. */
    fun toMeta(): JsonObject = NpmJson.encodeToJsonElement(serializer(), this) as JsonObject
}
