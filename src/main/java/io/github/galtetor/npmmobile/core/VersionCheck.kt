package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

/**
 * Result of the version/update check. [updateAvailable] is decoded with
 * [LenientBooleanSerializer].
 */
@Serializable
data class VersionCheck(
    val current: String? = null,
    val latest: String? = null,
    @Serializable(with = LenientBooleanSerializer::class)
    val updateAvailable: Boolean = false,
)
