/*
 * Field-free route object for navigation, with a single INSTANCE, type-based equality, a fixed
 * hash code and a serializer that is built lazily and then cached.
 */
package io.github.galtetor.npmmobile.ui;

import io.github.galtetor.npmmobile.core.RouteSerializerProvider;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

@Serializable
public final class AppearanceRoute {
    public static final AppearanceRoute INSTANCE = new AppearanceRoute();
    /**
     * Built on the first getValue through RouteSerializerProvider. PUBLICATION allows parallel
     * initializers but keeps only one result.
     */
    public static final /* synthetic */ Lazy $cachedSerializer$delegate = LazyKt.lazy(
            LazyThreadSafetyMode.PUBLICATION, new RouteSerializerProvider((byte) 16));

    @Override public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof AppearanceRoute) {
            return true;
        }
        return false;
    }

    @Override public int hashCode() {
        // Constant so that all instances, which equals treats as equal, also hash alike.
        return 389804372;
    }

    public KSerializer serializer() {
        return (KSerializer) $cachedSerializer$delegate.getValue();
    }

    @Override public String toString() {
        return "AppearanceRoute";
    }
}
