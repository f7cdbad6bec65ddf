/*
 * Pairs an auth token string with an optional expiry instant.
 */
package io.github.galtetor.npmmobile.core

import java.time.Instant

/**
 * expiresAt may be null, so callers must handle a token without a known expiry.
 */
data class AuthToken(val token: String, val expiresAt: Instant?)
