/*
 * Keeps a redirection host form as Compose state and maps it to and from the server's redirection
 * host records. fetch loads one host by id with its owner and certificate expanded, and fill
 * copies it into the fields and the shared SslForm. firstInvalidTab reports tab 0 for domain or
 * target problems and tab 1 for SSL. persist sends the built RedirectionHostRequest with POST when
 * id is 0 and with PUT to that id otherwise.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.github.galtetor.npmmobile.core.CertificateRef
import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.core.NpmClient
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.core.RedirectionHost
import io.github.galtetor.npmmobile.core.RedirectionHostRequest
import io.github.galtetor.npmmobile.data.AppGraph

internal class RedirectionEditorViewModel(graph: AppGraph, hostId: Int) :
    HostEditorViewModel(graph, HostKind.Redirection, hostId) {

    // `start()` runs in `init` below, after every field is initialised.
    var domains by mutableStateOf<List<String>>(emptyList())
    /**
     * auto is only the starting scheme for a new redirection; fill overwrites it with the stored
     * one.
     */
    var scheme by mutableStateOf("auto")
    var target by mutableStateOf("")
    /**
     * HTTP status code sent with the redirect; a new host starts at 301.
     */
    var code by mutableIntStateOf(301)
    var preservePath by mutableStateOf(true)
    var blockExploits by mutableStateOf(true)
    val ssl = SslForm()
    var advanced by mutableStateOf("")

    init {
        start()
    }

    override suspend fun fetch(client: NpmClient, hostId: Int): RedirectionHost =
        client.call("GET", "nginx/redirection-hosts/$hostId?expand=owner,certificate", true, RedirectionHost.serializer())

    override fun fill(host: NpmHost) {
        // Throws ClassCastException if given any other NpmHost kind.
        host as RedirectionHost
        domains = host.domainNames
        scheme = host.forwardScheme
        target = host.forwardDomainName
        code = host.forwardHttpCode
        preservePath = host.preservePath
        blockExploits = host.blockExploits
        // letsEncrypt is passed by name because trustForwardedProto is skipped, which leaves any
        // omitted parameters of SslForm.fill at their defaults.
        with(host) { ssl.fill(certificateId, sslForced, http2Support, hstsEnabled, hstsSubdomains, letsEncrypt = meta) }
        advanced = host.advancedConfig
    }

    /**
     * Domain and target errors send the user to tab 0 before SSL is checked; null means both tabs
     * are valid.
     */
    override fun firstInvalidTab(): Int? = when {
        domainsError(domains) != null || targetError != null -> 0
        ssl.error() != null -> 1
        else -> null
    }

    override val requestsCertificate get() = ssl.certificate == CertificateRef.RequestNew
    /**
     * Checks the trimmed target in order and returns the first message that applies. For example,
     * " .example.com" trims to .example.com and fails the dot rule, while *.example.com passes the
     * dot rule and fails the wildcard rule.
     */
    val targetError: String?
        get() {
            val value = target.trim()
            return when {
                value.isEmpty() -> "Enter a domain"
                value.contains("://") -> "Leave out the scheme; pick it below"
                value.endsWith('.') || value.startsWith('.') -> "Can't start or end with a dot"
                value.startsWith('*') -> "Wildcards aren't allowed here"
                else -> null
            }
        }
    override suspend fun persist(client: NpmClient): RedirectionHost {
        val req = request()
        // An id of 0 means the host is new, so it is created; otherwise the host with that id is
        // updated.
        return if (id == 0) {
            client.call("POST", "nginx/redirection-hosts", true, RedirectionHost.serializer(), RedirectionHostRequest.serializer(), req)
        } else {
            client.call("PUT", "nginx/redirection-hosts/$id", true, RedirectionHost.serializer(), RedirectionHostRequest.serializer(), req)
        }
    }

    /**
     * The target is trimmed before sending. As in the proxy editor, sslForced and http2Support
     * need a certificate and hstsSubdomains needs HSTS in effect. No trustForwardedProto is sent.
     */
    fun request(): RedirectionHostRequest = RedirectionHostRequest(
        domainNames = domains, forwardHttpCode = code, forwardScheme = scheme,
        forwardDomainName = target.trim(), preservePath = preservePath,
        certificateId = ssl.certificate, sslForced = ssl.hasCertificate && ssl.sslForced,
        hstsEnabled = ssl.effectiveHsts, hstsSubdomains = ssl.effectiveHsts && ssl.hstsSubdomains,
        http2Support = ssl.hasCertificate && ssl.http2, blockExploits = blockExploits,
        advancedConfig = advanced, meta = ssl.letsEncryptMeta(),
    )

    /**
     * Joins the form values and the SSL state with §, so edits to them show up as a different
     * string.
     */
    override fun snapshot() = listOf(
        domains, scheme, target, code, preservePath, blockExploits, advanced, ssl.snapshot(),
    ).joinToString("§")
}
