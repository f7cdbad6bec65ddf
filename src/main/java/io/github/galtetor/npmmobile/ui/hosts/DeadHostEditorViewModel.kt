/*
 * Holds the editable fields of a dead host form and turns them into a create or update call. fill
 * copies a loaded DeadHost into domains, the shared ssl form and advanced. request builds the body
 * from that state, and persist sends it with POST when id is 0, otherwise with PUT to that id.
 * snapshot joins the same state into one string.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.github.galtetor.npmmobile.core.CertificateRef
import io.github.galtetor.npmmobile.core.DeadHost
import io.github.galtetor.npmmobile.core.DeadHostRequest
import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.core.NpmClient
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.data.AppGraph

/**
 * ViewModel for creating or editing a dead host: source domains, the shared [SslForm] and an
 * advanced config.
 */
internal class DeadHostEditorViewModel(graph: AppGraph, id: Int) : HostEditorViewModel(graph, HostKind.Dead, id) {

    var domains by mutableStateOf<List<String>>(emptyList())
    val ssl = SslForm()
    var advanced by mutableStateOf("")

    /**
     * Runs after the field initializers above, so the state that fill assigns already exists.
     */
    init { start() }

    override fun fill(host: NpmHost) {
        // Smart cast: a host of any other type throws ClassCastException here.
        host as DeadHost
        domains = host.domainNames
        ssl.fill(host.certificateId, host.sslForced, host.http2Support, host.hstsEnabled, host.hstsSubdomains, letsEncrypt = host.meta)
        advanced = host.advancedConfig
    }

    // Tab 0 holds the domains, tab 1 the SSL settings.
    override fun firstInvalidTab(): Int? = when {
        domainsError(domains) != null -> 0
        ssl.error() != null -> 1
        else -> null
    }

    override val requestsCertificate: Boolean get() = ssl.certificate == CertificateRef.RequestNew

    override suspend fun persist(client: NpmClient): DeadHost = if (id == 0) {
        client.call("POST", "nginx/dead-hosts", true, DeadHost.serializer(), DeadHostRequest.serializer(), request())
    } else {
        client.call("PUT", "nginx/dead-hosts/$id", true, DeadHost.serializer(), DeadHostRequest.serializer(), request())
    }

    /**
     * sslForced and http2Support are sent true only when a certificate is chosen, and
     * hstsSubdomains only when effectiveHsts holds.
     */
    fun request() = DeadHostRequest(
        domainNames = domains,
        certificateId = ssl.certificate,
        sslForced = ssl.hasCertificate && ssl.sslForced,
        hstsEnabled = ssl.effectiveHsts,
        hstsSubdomains = ssl.effectiveHsts && ssl.hstsSubdomains,
        http2Support = ssl.hasCertificate && ssl.http2,
        advancedConfig = advanced,
        meta = ssl.letsEncryptMeta(),
    )

    /**
     * The domains list enters as its toString form, for example "[a.com, b.com]".
     */
    override fun snapshot(): String = listOf(domains, advanced, ssl.snapshot()).joinToString("\u00a7")
}
