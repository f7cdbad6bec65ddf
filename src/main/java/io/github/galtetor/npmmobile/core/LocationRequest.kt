/*
 * Serializable request body that forwards a path to a scheme, host and port, with advancedConfig
 * empty by default.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

@Serializable
data class LocationRequest(
    val path: String,
    val forwardScheme: String,
    val forwardHost: String,
    val forwardPort: Int,
    val advancedConfig: String = "",
)
