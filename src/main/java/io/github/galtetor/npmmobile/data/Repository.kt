/*
 * Holds one cache per server resource, each filled by a GET request sent through the session
 * manager, and empties every cache whenever the signed-in account changes. Callers read the public
 * stores directly, pick a host store by kind through hosts, and call hostsChanged after editing a
 * host so that the host list and then the report reload.
 */
package io.github.galtetor.npmmobile.data

import io.github.galtetor.npmmobile.core.AccessList
import io.github.galtetor.npmmobile.core.AuditLogEntry
import io.github.galtetor.npmmobile.core.Certificate
import io.github.galtetor.npmmobile.core.DeadHost
import io.github.galtetor.npmmobile.core.DnsProvider
import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.core.HostReport
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.core.ProxyHost
import io.github.galtetor.npmmobile.core.RedirectionHost
import io.github.galtetor.npmmobile.core.Setting
import io.github.galtetor.npmmobile.core.Stream
import io.github.galtetor.npmmobile.core.User
import io.github.galtetor.npmmobile.core.VersionCheck
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

/**
 * One [Cached] store per resource, each loaded through [session].
 */
class Repository(
    val session: SessionManager,
    scope: CoroutineScope,
) {
    /**
     * Each loader decodes the response with the serializer it is given: a list for collections, a
     * single object for the report and the version check.
     */
    val proxyHosts = Cached(scope) { session.call { c -> c.call("GET", "nginx/proxy-hosts?expand=owner,access_list,certificate", true, ListSerializer(ProxyHost.serializer())) } }
    val redirectionHosts = Cached(scope) { session.call { c -> c.call("GET", "nginx/redirection-hosts?expand=owner,certificate", true, ListSerializer(RedirectionHost.serializer())) } }
    val streams = Cached(scope) { session.call { c -> c.call("GET", "nginx/streams?expand=owner,certificate", true, ListSerializer(Stream.serializer())) } }
    val deadHosts = Cached(scope) { session.call { c -> c.call("GET", "nginx/dead-hosts?expand=owner,certificate", true, ListSerializer(DeadHost.serializer())) } }
    val accessLists = Cached(scope) { session.call { c -> c.call("GET", "nginx/access-lists?expand=owner,items,clients", true, ListSerializer(AccessList.serializer())) } }
    val certificates = Cached(scope) { session.call { c -> c.call("GET", "nginx/certificates?expand=owner", true, ListSerializer(Certificate.serializer())) } }
    val users = Cached(scope) { session.call { c -> c.call("GET", "users?expand=permissions", true, ListSerializer(User.serializer())) } }
    val report = Cached(scope) { session.call { c -> c.call("GET", "reports/hosts", true, HostReport.serializer()) } }
    val versionCheck = Cached(scope) { session.call { c -> c.call("GET", "version/check", true, VersionCheck.serializer()) } }
    /**
     * Settings have no public accessor here, but they are still listed in all, so they are cleared
     * with the rest.
     */
    private val settings = Cached(scope) { session.call { c -> c.call("GET", "settings", true, ListSerializer(Setting.serializer())) } }
    val auditLog = Cached(scope) { session.call { c -> c.call("GET", "audit-log?expand=user", true, ListSerializer(AuditLogEntry.serializer())) } }
    val dnsProviders = Cached(scope) { session.call { c -> c.call("GET", "nginx/certificates/dns-providers", true, ListSerializer(DnsProvider.serializer())) } }

    /**
     * A store added above must also be listed here, or its data will survive an account change.
     */
    val all = listOf(
        proxyHosts, redirectionHosts, streams, deadHosts, accessLists,
        certificates, users, report, versionCheck, settings, auditLog, dnsProviders,
    )

    init {
        // When the signed-in account changes (sign out, or sign in as another account),
        // everything cached belongs to the previous session, so every store is cleared.
        scope.launch {
            // Every state that is not signed in maps to null, so moving between two such states
            // clears nothing, while signing out or switching from account 1 to account 2 clears
            // all stores. distinctUntilChanged also lets the first value through, so the stores
            // are reset once when collection begins.
            session.state.map { (it as? SessionState.SignedIn)?.account?.id }
                .distinctUntilChanged()
                .collect { all.forEach { it.reset() } }
        }
    }

    /**
     * The when has no else branch, so a new HostKind will not compile until it is mapped to a
     * store here.
     */
    fun hosts(kind: HostKind): Cached<out List<NpmHost>> = when (kind) {
        HostKind.Proxy -> proxyHosts
        HostKind.Redirection -> redirectionHosts
        HostKind.Stream -> streams
        HostKind.Dead -> deadHosts
    }

    /** Reloads the hosts of [kind] and refreshes the host report. */
    suspend fun hostsChanged(kind: HostKind) {
        // The report refresh starts only after the host reload has finished.
        hosts(kind).load()
        report.refresh()
    }
}
