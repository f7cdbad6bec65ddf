package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

// ─── 请求体 ─────────────────────────────────────────────────────────────────

@Serializable
data class LoginRequest(
    val identity: String,
    val secret: String,
    val scope: String = "user",
)
