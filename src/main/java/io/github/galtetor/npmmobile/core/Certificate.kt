package io.github.galtetor.npmmobile.core

import java.time.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * An NPM SSL certificate. Either uploaded or a Let's Encrypt cert, where [meta]
 * holds provider-specific settings.
 */
@Serializable
data class Certificate(
    val id: Int = 0,
    val createdOn: String? = null,
    val modifiedOn: String? = null,
    val ownerUserId: Int = 0,
    /** "letsencrypt" for Let's Encrypt certificates. */
    val provider: String = "",
    val niceName: String = "",
    val domainNames: List<String> = emptyList(),
    val expiresOn: String? = null,
    /** Opaque provider-specific settings. */
    val meta: JsonObject = JsonObject(emptyMap()),
    val owner: User? = null,
) {
    /**
     * Exact, case-sensitive match, so the default empty provider counts as not Let's Encrypt, and
     * such a certificate is then flagged incomplete when it has no domain names.
     */
    val isLetsEncrypt: Boolean get() = provider == "letsencrypt"

    /** Best display title: nice name, else all domain names, else the id. */
    val displayName: String
        get() = niceName.ifBlank { domainNames.joinToString(", ") }.ifBlank { "Certificate #$id" }

    /** A non-Let's Encrypt certificate without any domain names is flagged incomplete. */
    val isIncomplete: Boolean get() = !isLetsEncrypt && domainNames.isEmpty()

    /**
     * Parsed from expiresOn on every read; having no backing field, it is never serialized.
     */
    val expiresAt: Instant?
        get() = NpmDates.parse(expiresOn)
}
