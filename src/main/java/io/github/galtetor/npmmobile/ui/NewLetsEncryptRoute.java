/*
 * Defines a stateless route that exists as a single shared value; any instance of the class equals
 * it, and hashCode and toString return constants.
 */
package io.github.galtetor.npmmobile.ui;

import io.github.galtetor.npmmobile.core.RouteSerializerProvider;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

@Serializable
public final class NewLetsEncryptRoute {
    public static final NewLetsEncryptRoute INSTANCE = new NewLetsEncryptRoute();
    public static final Lazy $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new RouteSerializerProvider((byte) 25));

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof NewLetsEncryptRoute;
    }

    public final int hashCode() {
        return 930333707;
    }

    /**
     * The first call builds the serializer through the provider and caches it, and later calls
     * return the cached object.
     */
    public final KSerializer serializer() {
        return (KSerializer) $cachedSerializer$delegate.getValue();
    }

    public final String toString() {
        return "NewLetsEncryptRoute";
    }
}
