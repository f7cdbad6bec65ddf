/*
 * Serializable request naming an access list, with its flags defaulting to false and its item and
 * client lists to empty.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

/**
 * When decoding, any field absent from the input takes its constructor default.
 */
@Serializable
data class AccessListRequest(val name: String, val satisfyAny: Boolean = false, val passAuth: Boolean = false, val items: List<AccessListItemRequest> = emptyList(), val clients: List<AccessListClientRequest> = emptyList())
