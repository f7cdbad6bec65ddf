/*
 * Serializable DNS provider record; every field has a default, so decoding accepts missing keys.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

@Serializable
data class DnsProvider(
    val id: String = "",
    val name: String = "",
    val credentials: String = "",
)
