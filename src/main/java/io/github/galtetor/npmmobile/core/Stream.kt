/*
 * Serializable stream record whose fields all have defaults, so JSON keys that are absent fall
 * back to them; it also supplies NpmHost's kind and title.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * All three Boolean flags are read through LenientBooleanSerializer instead of the default Boolean
 * serializer.
 */
@Serializable
data class Stream(
    override val id: Int = 0,
    val createdOn: String? = null,
    val modifiedOn: String? = null,
    val ownerUserId: Int = 0,
    val incomingPort: Int = 0,
    val forwardingHost: String = "",
    val forwardingPort: Int = 0,
    @Serializable(with = LenientBooleanSerializer::class)
    val tcpForwarding: Boolean = true,
    @Serializable(with = LenientBooleanSerializer::class)
    val udpForwarding: Boolean = false,
    override val meta: JsonObject = JsonObject(emptyMap()),
    @Serializable(with = LenientBooleanSerializer::class)
    override val enabled: Boolean = true,
    override val certificateId: Int = 0,
    val certificate: Certificate? = null,
    val owner: User? = null,
) : NpmHost {
    override val kind: HostKind get() = HostKind.Stream

    override val title: String get() = "Port $incomingPort"

    /**
     * Joins the enabled protocols: both flags true gives "TCP + UDP", and with neither set the
     * empty result becomes an em dash.
     */
    val protocols: String
        get() = listOfNotNull(
            "TCP".takeIf { tcpForwarding },
            "UDP".takeIf { udpForwarding },
        ).joinToString(" + ").ifEmpty { "\u2014" }
}
