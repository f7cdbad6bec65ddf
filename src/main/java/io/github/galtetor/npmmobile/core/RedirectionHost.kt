/*
 * Models one redirection host record decoded from JSON, exposing it through NpmHost so it can be
 * handled alongside other host kinds. Each flag decodes through LenientBooleanSerializer, and
 * derived properties turn the raw fields into display text.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every property has a default, so a key missing from the input falls back to it; for example,
 * forwardHttpCode becomes 301 and enabled becomes true.
 */
@Serializable
data class RedirectionHost(
    override val id: Int = 0,
    val createdOn: String? = null,
    val modifiedOn: String? = null,
    val ownerUserId: Int = 0,
    val domainNames: List<String> = emptyList(),
    val forwardDomainName: String = "",
    val forwardScheme: String = "auto",
    val forwardHttpCode: Int = 301,
    @Serializable(with = LenientBooleanSerializer::class)
    val preservePath: Boolean = false,
    override val certificateId: Int = 0,
    @Serializable(with = LenientBooleanSerializer::class)
    val sslForced: Boolean = false,
    @Serializable(with = LenientBooleanSerializer::class)
    val blockExploits: Boolean = false,
    val advancedConfig: String = "",
    override val meta: JsonObject = JsonObject(emptyMap()),
    @Serializable(with = LenientBooleanSerializer::class)
    val http2Support: Boolean = false,
    @Serializable(with = LenientBooleanSerializer::class)
    override val enabled: Boolean = true,
    @Serializable(with = LenientBooleanSerializer::class)
    val hstsEnabled: Boolean = false,
    @Serializable(with = LenientBooleanSerializer::class)
    val hstsSubdomains: Boolean = false,
    val certificate: Certificate? = null,
    val owner: User? = null,
) : NpmHost {
    /**
     * For example, ["a.com", "b.com"] gives "a.com, b.com", and an empty list gives an empty
     * title.
     */
    override val title: String get() = domainNames.joinToString(", ")
    override val kind: HostKind get() = HostKind.Redirection

    // "auto" keeps the client's scheme, so no scheme prefix is shown
    val target: String get() {
        val scheme = if (forwardScheme == "auto") "" else "$forwardScheme://"
        return "$scheme$forwardDomainName"
    }
}
