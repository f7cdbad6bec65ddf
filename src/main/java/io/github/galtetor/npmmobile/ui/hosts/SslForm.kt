package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.github.galtetor.npmmobile.core.CertificateRef
import io.github.galtetor.npmmobile.core.LetsEncryptOptions
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * SSL tab state of the host editors: certificate, force-SSL, HTTP/2, HSTS and
 * HSTS-subdomains switches, "Trust Forwarded Proto" and the options for a newly
 * requested certificate.
 */
class SslForm {
    var certificate: CertificateRef by mutableStateOf(CertificateRef.None)
    var sslForced by mutableStateOf(false)
    var http2 by mutableStateOf(false)
    var hsts by mutableStateOf(false)
    var hstsSubdomains by mutableStateOf(false)

    /** "Trust Forwarded Proto", included in the snapshot. */
    var trustForwardedProto by mutableStateOf(false)

    // ACME options for a newly requested certificate; all of them, credentials
    // included, are part of the snapshot.
    var dnsChallenge by mutableStateOf(false)
    var dnsProvider by mutableStateOf<String?>(null)
    var dnsCredentials by mutableStateOf("")
    var propagation by mutableStateOf("")
    var keyType by mutableStateOf("ecdsa")

    /** HSTS only takes effect with a certificate and forced SSL. */
    val effectiveHsts: Boolean get() = hasCertificate && sslForced && hsts
    /**
     * True for RequestNew as well as Existing.
     */
    val hasCertificate: Boolean get() = certificate != CertificateRef.None

    fun fill(
        certificateId: Int,
        forced: Boolean,
        h2: Boolean,
        hsts: Boolean,
        hstsSubdomains: Boolean,
        trustForwarded: Boolean = false,
        letsEncrypt: JsonObject? = null,
    ) {
        // An id of zero or below means no certificate, so 0 gives None and 7 gives Existing(7).
        certificate = if (certificateId > 0) CertificateRef.Existing(certificateId) else CertificateRef.None
        sslForced = forced
        http2 = h2
        this.hsts = hsts
        this.hstsSubdomains = hstsSubdomains
        trustForwardedProto = trustForwarded
        // Without Let's Encrypt meta, the DNS fields keep their current values.
        if (letsEncrypt != null) {
            // Only the text "true" turns the challenge on; a missing key, a non-primitive value or
            // "false" leave it off.
            dnsChallenge = (letsEncrypt["dns_challenge"] as? JsonPrimitive)?.content == "true"
            // A JSON null would otherwise come through as the text "null" and look like a chosen
            // provider.
            dnsProvider = (letsEncrypt["dns_provider"] as? JsonPrimitive)
                ?.takeUnless { it is JsonNull }?.content
        }
    }

    /**
     * For a newly requested certificate using a DNS challenge, a DNS provider
     * and its credentials are required.
     */
    fun error(): String? = when {
        // Existing or no certificate, or a request without DNS challenge, never yields an error.
        certificate != CertificateRef.RequestNew || !dnsChallenge -> null
        dnsProvider == null -> "Choose a DNS provider"
        dnsCredentials.isBlank() -> "Enter the DNS provider credentials"
        else -> null
    }

    /** Let's Encrypt options as request meta for a newly requested certificate, otherwise null. */
    fun letsEncryptMeta(): JsonObject? {
        // No meta is built for an existing certificate or none.
        if (certificate != CertificateRef.RequestNew) return null
        return LetsEncryptOptions(
            dnsChallenge = dnsChallenge,
            dnsProvider = dnsProvider.takeIf { dnsChallenge },
            dnsProviderCredentials = dnsCredentials.takeIf { dnsChallenge },
            propagationSeconds = propagation.toIntOrNull()
                ?.takeIf { dnsChallenge && it > 0 },
            keyType = keyType,
        ).toMeta()
    }

    /** All fields joined into one string. */
    fun snapshot(): String = listOf(
        certificate,
        sslForced,
        http2,
        hsts,
        hstsSubdomains,
        trustForwardedProto,
        dnsChallenge,
        dnsProvider,
        dnsCredentials,
        propagation,
        keyType,
    ).joinToString("|")
}
