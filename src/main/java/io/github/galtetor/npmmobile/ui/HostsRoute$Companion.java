/*
 * Hands out the shared HostsRoute serializer so callers can get a KSerializer.
 */
package io.github.galtetor.npmmobile.ui;

import kotlinx.serialization.KSerializer;

public final class HostsRoute$Companion {
    public final KSerializer serializer() {
        return HostsRoute$$serializer.INSTANCE;
    }
}
