/*
 * Field-less navigation route whose shared INSTANCE stands for every value. equals accepts any
 * DiagnosticsRoute, and the serializer is obtained once from RouteSerializerProvider and cached.
 */
package io.github.galtetor.npmmobile.ui;

import io.github.galtetor.npmmobile.core.RouteSerializerProvider;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

@Serializable
public final class DiagnosticsRoute {
    public static final DiagnosticsRoute INSTANCE = new DiagnosticsRoute();
    public static final /* synthetic */ Lazy $cachedSerializer$delegate = LazyKt.lazy(
            LazyThreadSafetyMode.PUBLICATION, new RouteSerializerProvider((byte) 22));

    @Override public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof DiagnosticsRoute) {
            return true;
        }
        return false;
    }

    @Override public int hashCode() {
        // Fixed, so equal instances always hash the same.
        return 692725966;
    }

    public KSerializer serializer() {
        // Returns the same serializer on every call once the lazy value is set.
        return (KSerializer) $cachedSerializer$delegate.getValue();
    }

    @Override public String toString() {
        return "DiagnosticsRoute";
    }
}
