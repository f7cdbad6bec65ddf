/*
 * Lists six sections as fixed constants; ordinal() follows declaration order.
 */
package io.github.galtetor.npmmobile.core;

public enum Section {
    ProxyHosts,
    RedirectionHosts,
    DeadHosts,
    Streams,
    AccessLists,
    Certificates
}
