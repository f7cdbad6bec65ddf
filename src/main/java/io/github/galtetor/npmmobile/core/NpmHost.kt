/*
 * A common view over the four host types. Each subtype supplies the abstract values, and the
 * getters here derive its domains, an error text and a status from them. domains switches over the
 * sealed subtypes, so a new subtype needs a branch there. Status looks at meta only when the host
 * is enabled.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

sealed interface NpmHost {

    val certificateId: Int

    val enabled: Boolean

    val id: Int

    val kind: HostKind

    /**
     * Both nginxError and status read this object through safe casts, so an absent key or a value
     * of the wrong JSON type falls back instead of throwing.
     */
    val meta: JsonObject

    val title: String

    /** The host's domain names; a stream has none. */
    val domains: List<String>
        get() = when (this) {
            is ProxyHost -> domainNames
            is RedirectionHost -> domainNames
            is DeadHost -> domainNames
            is Stream -> emptyList()
        }

    /**
     * Returns the "nginx_err" meta entry as plain text. It is null when the key is absent, holds
     * JSON null, or holds an object or array.
     */
    val nginxError: String?
        get() = (meta["nginx_err"] as? JsonPrimitive)?.contentOrNull

    /**
     * Disabled wins over any meta flag. Only an explicit boolean false in "nginx_online" gives
     * Offline.
     */
    val status: HostStatus
        get() {
            if (!enabled) return HostStatus.Disabled
            // A missing or non-boolean flag counts as online
            val online = (meta["nginx_online"] as? JsonPrimitive)?.booleanOrNull ?: true
            // For example, an enabled host whose meta has no "nginx_online" key ends here as
            // Online.
            return if (online) HostStatus.Online else HostStatus.Offline
        }
}
