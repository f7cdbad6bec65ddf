/*
 * Holds the editable draft of one stream host, with id 0 meaning a new one. fetch loads the stream
 * with its owner and certificate expanded, fill copies it into the Compose state fields and the
 * SslForm, and firstInvalidTab reports any bad input as tab 0. persist sends request() by POST for
 * a new stream or by PUT for an existing one, and snapshot joins the draft fields with "§" into
 * one comparable string.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.github.galtetor.npmmobile.core.CertificateRef
import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.core.NpmClient
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.core.Stream
import io.github.galtetor.npmmobile.core.StreamRequest
import io.github.galtetor.npmmobile.core.Validation
import io.github.galtetor.npmmobile.data.AppGraph

/** Draft state and persistence for a stream proxy host (create or edit). */
internal class StreamEditorViewModel(graph: AppGraph, id: Int) :
    HostEditorViewModel(graph, HostKind.Stream, id) {

    var incomingPort by mutableStateOf("")
    var forwardHost by mutableStateOf("")
    var forwardPort by mutableStateOf("")
    var tcp by mutableStateOf(true)
    var udp by mutableStateOf(false)

    /** SSL tab — a TLS certificate only applies to TCP stream listeners. */
    val ssl = SslForm()

    /**
     * Placed after the property declarations so that the fields and ssl are already initialized
     * when start() runs.
     */
    init {
        start()
    }

    override suspend fun fetch(client: NpmClient, id: Int): NpmHost =
        client.call(
            "GET",
            "nginx/streams/$id?expand=owner,certificate",
            auth = true,
            reply = Stream.serializer(),
        )

    override fun fill(host: NpmHost) {
        host as Stream
        incomingPort = host.incomingPort.toString()
        forwardHost = host.forwardingHost
        forwardPort = host.forwardingPort.toString()
        tcp = host.tcpForwarding
        udp = host.udpForwarding
        // Streams carry only a certificate id, so every SSL switch is cleared; an id of 0 or less
        // becomes CertificateRef.None.
        ssl.fill(host.certificateId, forced = false, h2 = false, hsts = false, hstsSubdomains = false)
    }

    override fun firstInvalidTab(): Int? {
        // Every problem maps to tab 0, the only tab checked here, and null means the draft is
        // valid.
        Validation.portError(incomingPort.toIntOrNull())?.let { return 0 }
        Validation.forwardHostError(forwardHost, allowPath = false)?.let { return 0 }
        Validation.portError(forwardPort.toIntOrNull())?.let { return 0 }
        // At least one of TCP and UDP must be on.
        if (!tcp && !udp) return 0
        return null
    }

    override suspend fun persist(client: NpmClient): NpmHost {
        val request = request()
        return if (id == 0) {
            client.call(
                "POST", "nginx/streams", auth = true, reply = Stream.serializer(),
                bodySerializer = StreamRequest.serializer(), body = request,
            )
        } else {
            client.call(
                "PUT", "nginx/streams/$id", auth = true, reply = Stream.serializer(),
                bodySerializer = StreamRequest.serializer(), body = request,
            )
        }
    }

    /** Only an existing certificate is sent, and only with TCP forwarding on. */
    fun request(): StreamRequest {
        // For example, UDP only with an existing certificate, or any RequestNew choice, sends
        // None.
        val sslCertificate =
            if (tcp && ssl.certificate is CertificateRef.Existing) ssl.certificate else CertificateRef.None
        // toInt throws on non-numeric ports, so this expects ports that pass firstInvalidTab.
        return StreamRequest(
            incomingPort = incomingPort.toInt(),
            forwardingHost = forwardHost.trim(),
            forwardingPort = forwardPort.toInt(),
            tcpForwarding = tcp,
            udpForwarding = udp,
            certificateId = sslCertificate,
        )
    }

    /**
     * Of the SSL state only the certificate is included.
     */
    override fun snapshot(): String =
        listOf<Any?>(incomingPort, forwardHost, forwardPort, tcp, udp, ssl.certificate)
            .joinToString("§")
}
