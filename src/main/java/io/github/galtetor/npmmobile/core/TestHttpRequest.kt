/*
 * Serializable request body that carries the list of domains to test.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

@Serializable
data class TestHttpRequest(val domains: List<String>)
