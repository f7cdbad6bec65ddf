/*
 * Keeps a proxy host form as Compose state and maps it to and from the server's proxy host
 * records. fetch loads one host by id with its owner, access list and certificate expanded. fill
 * copies that record into the fields, moving the SSL settings into the shared SslForm and each
 * location into a LocationForm. firstInvalidTab reports the first tab holding a bad value. persist
 * turns the fields into a ProxyHostRequest, sent with POST when id is 0 and with PUT otherwise.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.github.galtetor.npmmobile.core.CertificateRef
import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.core.LocationRequest
import io.github.galtetor.npmmobile.core.NpmClient
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.core.ProxyHost
import io.github.galtetor.npmmobile.core.ProxyHostRequest
import io.github.galtetor.npmmobile.core.Validation
import io.github.galtetor.npmmobile.data.AppGraph

internal class ProxyHostEditorViewModel(graph: AppGraph, hostId: Int) :
    HostEditorViewModel(graph, HostKind.Proxy, hostId) {

    // `start()` runs in `init` below, after every field is initialised.
    var domains by mutableStateOf<List<String>>(emptyList())
    var scheme by mutableStateOf("http")
    var forwardHost by mutableStateOf("")
    var forwardPort by mutableStateOf("")
    var caching by mutableStateOf(false)
    var blockExploits by mutableStateOf(true)
    var websockets by mutableStateOf(true)
    var accessListId by mutableIntStateOf(0)
    val locations = mutableStateListOf<LocationForm>()
    val ssl = SslForm()
    var advanced by mutableStateOf("")

    init {
        start()
    }

    override suspend fun fetch(client: NpmClient, hostId: Int): ProxyHost =
        client.call("GET", "nginx/proxy-hosts/$hostId?expand=owner,access_list,certificate", true, ProxyHost.serializer())

    override fun fill(host: NpmHost) {
        // Smart-casts the record so its proxy fields can be read; any other NpmHost kind throws
        // ClassCastException.
        host as ProxyHost
        domains = host.domainNames
        scheme = host.forwardScheme
        forwardHost = host.forwardHost
        // Held as text for editing; request converts it back with toInt.
        forwardPort = host.forwardPort.toString()
        caching = host.cachingEnabled
        blockExploits = host.blockExploits
        websockets = host.allowWebsocketUpgrade
        accessListId = host.accessListId
        // Cleared first so that filling again replaces the rows instead of appending to them.
        locations.clear()
        host.locations.forEach { location ->
            locations.add(
                LocationForm().apply {
                    // For example, forwardHost app with forwardPath /v1 becomes app/v1, while a
                    // forwardPath of / gives just app.
                    path = location.path
                    scheme = location.forwardScheme
                    // Host and forward path share one field; an empty or "/" path is left out.
                    this.host = location.forwardHost + location.forwardPath.orEmpty().takeIf { it.isNotBlank() && it != "/" }.orEmpty()
                    port = location.forwardPort.toString()
                    advanced = location.advancedConfig.orEmpty()
                },
            )
        }
        // with(host) lets the SSL fields be passed by bare name, in SslForm.fill's positional
        // order.
        with(host) { ssl.fill(certificateId, sslForced, http2Support, hstsEnabled, hstsSubdomains, trustForwardedProto, meta) }
        advanced = host.advancedConfig
    }

    /**
     * Checks the tabs in order and returns the index of the first one that fails: 0 for domains,
     * forward host and port, 1 for locations, 2 for SSL. For example, valid main fields plus a
     * location path of api, which lacks the leading slash, give 1. Null means every check passed.
     */
    override fun firstInvalidTab(): Int? = when {
        domainsError(domains) != null ||
            Validation.forwardHostError(forwardHost, allowPath = false) != null ||
            Validation.portError(forwardPort.toIntOrNull()) != null -> 0

        // Location hosts may carry a path (allowPath = true) because the host and the forward path
        // share one field.
        locations.any {
            (if (!it.path.startsWith("/")) "Must start with /" else null) != null ||
                Validation.forwardHostError(it.host, allowPath = true) != null ||
                Validation.portError(it.port.toIntOrNull()) != null
        } -> 1

        ssl.error() != null -> 2

        else -> null
    }

    fun addLocation() {
        locations.add(LocationForm())
    }

    /**
     * True only when the chosen certificate is CertificateRef.RequestNew.
     */
    override val requestsCertificate get() = ssl.certificate == CertificateRef.RequestNew
    override suspend fun persist(client: NpmClient): ProxyHost {
        val req = request()
        // An id of 0 marks a host that is not yet on the server, so it is created; any other id is
        // updated in place.
        return if (id == 0) {
            client.call("POST", "nginx/proxy-hosts", true, ProxyHost.serializer(), ProxyHostRequest.serializer(), req)
        } else {
            client.call("PUT", "nginx/proxy-hosts/$id", true, ProxyHost.serializer(), ProxyHostRequest.serializer(), req)
        }
    }

    /**
     * Builds the request straight from the fields. forwardPort and every location port must parse
     * as Int, or toInt throws. sslForced and http2Support stay false without a certificate, and
     * hstsSubdomains stays false unless HSTS is in effect.
     */
    fun request(): ProxyHostRequest = ProxyHostRequest(
        domainNames = domains,
        forwardScheme = scheme,
        forwardHost = forwardHost.trim(),
        forwardPort = forwardPort.toInt(),
        certificateId = ssl.certificate,
        sslForced = ssl.hasCertificate && ssl.sslForced,
        hstsEnabled = ssl.effectiveHsts,
        hstsSubdomains = ssl.effectiveHsts && ssl.hstsSubdomains,
        trustForwardedProto = ssl.trustForwardedProto,
        http2Support = ssl.hasCertificate && ssl.http2,
        blockExploits = blockExploits,
        cachingEnabled = caching,
        allowWebsocketUpgrade = websockets,
        accessListId = accessListId,
        advancedConfig = advanced,
        locations = locations.map {
            LocationRequest(
                path = it.path.trim(),
                forwardScheme = it.scheme,
                forwardHost = it.host.trim(),
                forwardPort = it.port.toInt(),
                advancedConfig = it.advanced,
            )
        },
        meta = ssl.letsEncryptMeta(),
    )

    /**
     * Joins every editable value, the SSL state and each location's five fields into one
     * §-separated string, so edits to these values show up as a different string.
     */
    override fun snapshot() = listOf(
        domains, scheme, forwardHost, forwardPort, caching, blockExploits, websockets, accessListId,
        advanced, ssl.snapshot(),
        locations.joinToString { l -> "${l.path}|${l.scheme}|${l.host}|${l.port}|${l.advanced}" },
    ).joinToString("§")
}
