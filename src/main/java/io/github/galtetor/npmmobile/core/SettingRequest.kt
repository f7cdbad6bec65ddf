/*
 * Request body: value must be present when decoding; meta defaults to empty.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class SettingRequest(
    val value: String,
    val meta: JsonObject = JsonObject(mapOf()),
)
