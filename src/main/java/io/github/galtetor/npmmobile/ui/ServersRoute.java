/*
 * Models a route with no fields that is used through INSTANCE, with equality by type alone and a
 * serializer cached after its first use.
 */
package io.github.galtetor.npmmobile.ui;

import io.github.galtetor.npmmobile.core.RouteSerializerProvider;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

@Serializable
public final class ServersRoute {
    public static final ServersRoute INSTANCE = new ServersRoute();
    /**
     * Built under PUBLICATION mode, so first readers that race each other still end up sharing a
     * single stored serializer.
     */
    public static final Lazy $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new RouteSerializerProvider((byte) 27));

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof ServersRoute;
    }

    /**
     * A fixed hash stays consistent with equals, since every instance of this class compares
     * equal.
     */
    public final int hashCode() {
        return 131491818;
    }

    public final KSerializer serializer() {
        return (KSerializer) $cachedSerializer$delegate.getValue();
    }

    public final String toString() {
        return "ServersRoute";
    }
}
