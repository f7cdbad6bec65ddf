/*
 * Models one proxy host record read from JSON and exposes it through the NpmHost interface. Each
 * property has a default, so kotlinx.serialization fills in any key that is absent. The boolean
 * flags are decoded through LenientBooleanSerializer rather than the plain boolean decoder. The
 * getters derive kind, title and target from the stored fields on every read.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The certificate, owner and accessList objects are nullable and stay null when absent, while
 * certificateId and accessListId default to 0.
 */
@Serializable
data class ProxyHost(
    override val id: Int = 0,
    val createdOn: String? = null,
    val modifiedOn: String? = null,
    val ownerUserId: Int = 0,
    val domainNames: List<String> = emptyList(),
    val forwardScheme: String = "http",
    val forwardHost: String = "",
    val forwardPort: Int = 80,
    val accessListId: Int = 0,
    override val certificateId: Int = 0,
    @Serializable(with = LenientBooleanSerializer::class)
    val sslForced: Boolean = false,
    @Serializable(with = LenientBooleanSerializer::class)
    val cachingEnabled: Boolean = false,
    @Serializable(with = LenientBooleanSerializer::class)
    val blockExploits: Boolean = false,
    val advancedConfig: String = "",
    override val meta: JsonObject = JsonObject(emptyMap()),
    @Serializable(with = LenientBooleanSerializer::class)
    val allowWebsocketUpgrade: Boolean = false,
    @Serializable(with = LenientBooleanSerializer::class)
    val http2Support: Boolean = false,
    @Serializable(with = LenientBooleanSerializer::class)
    override val enabled: Boolean = true,
    val locations: List<ProxyLocation> = emptyList(),
    @Serializable(with = LenientBooleanSerializer::class)
    val hstsEnabled: Boolean = false,
    @Serializable(with = LenientBooleanSerializer::class)
    val hstsSubdomains: Boolean = false,
    @Serializable(with = LenientBooleanSerializer::class)
    val trustForwardedProto: Boolean = false,
    val certificate: Certificate? = null,
    val owner: User? = null,
    val accessList: AccessList? = null,
) : NpmHost {
    override val kind: HostKind get() = HostKind.Proxy
    /** Display target, e.g. "http://203.0.113.5:8080". */
    val target: String get() = "$forwardScheme://$forwardHost:$forwardPort"
    /** Proxy hosts display their domain names. */
    override val title: String get() = domainNames.joinToString(", ")
}
