/*
 * Describes a route with no fields, so any two instances are equal and share one fixed hash.
 */
package io.github.galtetor.npmmobile.ui;

import io.github.galtetor.npmmobile.core.RouteSerializerProvider;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

@Serializable
public final class ProfileRoute {
    public static final ProfileRoute INSTANCE = new ProfileRoute();
    /**
     * The serializer is created lazily on first access; under PUBLICATION several threads may
     * build one at once, yet only the first stored value is kept.
     */
    public static final Lazy $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new RouteSerializerProvider((byte) 26));

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof ProfileRoute;
    }

    public final int hashCode() {
        return -1451835535;
    }

    public final KSerializer serializer() {
        return (KSerializer) $cachedSerializer$delegate.getValue();
    }

    public final String toString() {
        return "ProfileRoute";
    }
}
