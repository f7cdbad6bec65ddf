/*
 * Serializable value pairing a location path with a forward scheme, host, port and optional
 * extras.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any key.
 */
@Serializable
data class ProxyLocation(
    val id: Int? = null,
    val path: String = "",
    val forwardScheme: String = "http",
    val forwardHost: String = "",
    val forwardPort: Int = 80,
    val forwardPath: String? = null,
    val advancedConfig: String? = null
)
