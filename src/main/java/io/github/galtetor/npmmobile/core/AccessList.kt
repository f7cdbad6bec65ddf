/*
 * Models one access list as a serializable record that nests its owner, rule items and client
 * entries. Every field has a default, so JSON keys that are absent still decode.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Both flag fields decode through LenientBooleanSerializer rather than the standard boolean
 * serializer.
 */
@Serializable
data class AccessList(
    val id: Int = 0,
    val createdOn: String? = null,
    val modifiedOn: String? = null,
    val ownerUserId: Int = 0,
    val name: String = "",
    val meta: JsonObject = JsonObject(emptyMap()),
    @Serializable(with = LenientBooleanSerializer::class) val satisfyAny: Boolean = false,
    @Serializable(with = LenientBooleanSerializer::class) val passAuth: Boolean = false,
    val proxyHostCount: Int = 0,
    val owner: User? = null,
    val items: List<AccessListItem> = emptyList(),
    val clients: List<AccessListClient> = emptyList(),
)
