package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * An audit-log row. `meta` is free-form JSON whose shape varies by
 * `objectType`/`action`, so it is kept as a [JsonObject] and rendered
 * loosely by [objectLabel].
 */
@Serializable
data class AuditLogEntry(
    val id: Int = 0,
    val createdOn: String? = null,
    val modifiedOn: String? = null,
    val userId: Int = 0,
    val objectType: String = "",
    val objectId: Int = 0,
    val action: String = "",
    val meta: JsonObject = JsonObject(emptyMap()),
    val user: User? = null,
) {
    /**
     * Best-effort human label for the object this entry refers to:
     * 1. `meta.domain_names` (joined),
     * 2. the first non-blank of `nice_name` / `name` / `email` in `meta`,
     * 3. `meta.incoming_port` as a fallback,
     * 4. finally `#<objectId>`.
     */
    val objectLabel: String
        get() {
            val domainNames = meta["domain_names"]
            if (domainNames is JsonArray) {
                // Non-primitive elements such as nested objects or arrays, and JSON nulls, are
                // dropped. If nothing is left, the label falls through to the name keys.
                val list = domainNames.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
                if (list.isNotEmpty()) return list.joinToString(", ")
            }

            for (key in listOf("nice_name", "name", "email")) {
                val field = meta[key]
                val value = (field as? JsonPrimitive)?.contentOrNull
                // Keys are tried in list order. A JSON null or blank value moves on to the next
                // key.
                if (!value.isNullOrBlank()) return value
            }

            val port = meta["incoming_port"]
            // A value that doesn't parse as an Int, such as text or a number too large, falls back
            // to "#<objectId>". For example, 8080 gives "Port 8080".
            if (port is JsonPrimitive && port.intOrNull != null) {
                return "Port ${port.intOrNull}"
            }

            return "#$objectId"
        }
}
