package io.github.galtetor.npmmobile.core

import kotlinx.serialization.json.Json

/**
 * Shared JSON configuration for all Nginx Proxy Manager API wire formats.
 */
val NpmJson: Json = Json {
    ignoreUnknownKeys = true
    // A null sent for a non-nullable field with a default decodes as that default.
    coerceInputValues = true
    explicitNulls = false
    encodeDefaults = true
    isLenient = true
}
