package io.github.galtetor.npmmobile.core

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy

/**
 * Shared JSON configuration for all Nginx Proxy Manager API wire formats.
 */
@OptIn(ExperimentalSerializationApi::class)
val NpmJson: Json = Json {
    // The API speaks snake_case: domain_names, created_on, ...
    namingStrategy = JsonNamingStrategy.SnakeCase
    ignoreUnknownKeys = true
    // A null sent for a non-nullable field with a default decodes as that default.
    coerceInputValues = true
    explicitNulls = false
    encodeDefaults = true
    isLenient = true
}
