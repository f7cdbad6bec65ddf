package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

// ─── Request bodies ─────────────────────────────────────────────────────────────

@Serializable
data class LoginRequest(
    val identity: String,
    val secret: String,
    val scope: String = "user",
)
