/*
 * Models a decoded health response: a status string, a setup flag and an optional version.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

/**
 * Absent keys take the defaults below, so a response without setup decodes as true.
 */
@Serializable
data class HealthStatus(
    val status: String = "",
    @Serializable(with = LenientBooleanSerializer::class) val setup: Boolean = true,
    @Serializable(with = `NpmVersion$$serializer`::class) val version: NpmVersion? = null,
)
