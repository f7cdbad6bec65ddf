/*
 * Serializable password-change body, where current may be null and type defaults to "password".
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

@Serializable
data class PasswordChangeRequest(
    val secret: String,
    val current: String? = null,
    val type: String = "password",
)
