/*
 * Serializable setting record; every field has a default, so JSON lacking any key still decodes.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class Setting(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val value: String = "",
    val meta: JsonObject = JsonObject(mapOf()),
) {
    companion object {
        /**
         * Fixed list of type names; Setting's own code never checks value against it.
         */
        val types = listOf(
            "congratulations",
            "404",
            "444",
            "redirect",
            "html"
        )
    }
}
