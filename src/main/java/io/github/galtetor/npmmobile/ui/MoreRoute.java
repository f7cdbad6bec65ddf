/*
 * Defines a stateless navigation route with one shared instance, whose serializer is built on
 * first request and reused afterwards.
 */
package io.github.galtetor.npmmobile.ui;

import io.github.galtetor.npmmobile.core.RouteSerializerProvider;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

@Serializable
public final class MoreRoute {
    public static final MoreRoute INSTANCE = new MoreRoute();
    /**
     * PUBLICATION mode lets concurrent first callers each build a serializer, but every later read
     * sees the one value that was stored.
     */
    public static final Lazy $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new RouteSerializerProvider((byte) 24));

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof MoreRoute;
    }

    public final int hashCode() {
        return 491116611;
    }

    public final KSerializer serializer() {
        return (KSerializer) $cachedSerializer$delegate.getValue();
    }

    public final String toString() {
        return "MoreRoute";
    }
}
