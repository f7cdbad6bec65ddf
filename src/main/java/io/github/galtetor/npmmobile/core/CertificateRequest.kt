/*
 * A serializable certificate request that names a provider; each other field may be null and
 * defaults to null.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class CertificateRequest(
    val provider: String,
    val niceName: String? = null,
    val domainNames: List<String>? = null,
    val meta: JsonObject? = null,
)
