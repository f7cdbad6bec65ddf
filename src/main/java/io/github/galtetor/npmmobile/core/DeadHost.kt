/*
 * Serializable model of a dead host that implements the shared NpmHost interface; every field has
 * a default, so JSON missing any of them still decodes.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only enabled defaults to true; the other flags default to false.
 */
@Serializable
data class DeadHost(
    override val id: Int = 0,
    val createdOn: String? = null,
    val modifiedOn: String? = null,
    val ownerUserId: Int = 0,
    val domainNames: List<String> = emptyList(),
    override val certificateId: Int = 0,
    @Serializable(with = LenientBooleanSerializer::class)
    val sslForced: Boolean = false,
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
     * A getter without a backing field, so it is not serialized and is always Dead.
     */
    override val kind: HostKind get() = HostKind.Dead
    /**
     * Joins domain names, e.g. [a.com, b.com] gives "a.com, b.com"; an empty list gives an empty
     * title.
     */
    override val title: String get() = domainNames.joinToString(", ")
}
