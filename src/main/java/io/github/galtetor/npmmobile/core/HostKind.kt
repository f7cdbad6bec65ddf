/*
 * Ties each host kind to the relative API path of its collection and the permission section that
 * guards it.
 */
package io.github.galtetor.npmmobile.core

/** The four kinds of host, with their API path and permission section. */
enum class HostKind(val path: String, val section: Section) {
    Proxy("nginx/proxy-hosts", Section.ProxyHosts),
    Redirection("nginx/redirection-hosts", Section.RedirectionHosts),
    Stream("nginx/streams", Section.Streams),
    Dead("nginx/dead-hosts", Section.DeadHosts),
}
