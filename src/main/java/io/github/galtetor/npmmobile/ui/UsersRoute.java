/*
 * Represents a route that carries no data, exposed as one shared instance whose serializer is
 * looked up lazily and then cached.
 */
package io.github.galtetor.npmmobile.ui;

import io.github.galtetor.npmmobile.core.RouteSerializerProvider;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

@Serializable
public final class UsersRoute {
    public static final UsersRoute INSTANCE = new UsersRoute();
    public static final Lazy $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new RouteSerializerProvider((byte) 28));

    /**
     * Matches any UsersRoute, not only INSTANCE, so a separately created copy still compares
     * equal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof UsersRoute;
    }

    public final int hashCode() {
        return 516472498;
    }

    public final KSerializer serializer() {
        return (KSerializer) $cachedSerializer$delegate.getValue();
    }

    public final String toString() {
        return "UsersRoute";
    }
}
