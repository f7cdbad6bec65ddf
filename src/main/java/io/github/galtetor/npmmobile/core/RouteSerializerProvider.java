/*
 * Supplies, for a numeric id, the serializer of one argument-less screen route, as a Function0
 * that is called when the serializer is needed. Each case wraps the route's single INSTANCE in an
 * ObjectSerializer, so encoding writes no fields and decoding always yields that same instance.
 * The id is only checked when invoke runs, not when the provider is constructed.
 */
package io.github.galtetor.npmmobile.core;

import io.github.galtetor.npmmobile.ui.AboutRoute;
import io.github.galtetor.npmmobile.ui.AccessListsRoute;
import io.github.galtetor.npmmobile.ui.AppearanceRoute;
import io.github.galtetor.npmmobile.ui.AuditLogRoute;
import io.github.galtetor.npmmobile.ui.CertificatesRoute;
import io.github.galtetor.npmmobile.ui.DashboardRoute;
import io.github.galtetor.npmmobile.ui.DefaultSiteRoute;
import io.github.galtetor.npmmobile.ui.DiagnosticsRoute;
import io.github.galtetor.npmmobile.ui.MoreRoute;
import io.github.galtetor.npmmobile.ui.NewLetsEncryptRoute;
import io.github.galtetor.npmmobile.ui.ProfileRoute;
import io.github.galtetor.npmmobile.ui.ServersRoute;
import io.github.galtetor.npmmobile.ui.UsersRoute;

import kotlin.jvm.functions.Function0;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.ObjectSerializer;

/** Builds the serializer of the route object that [id] names, for its lazy cache. */
public final class RouteSerializerProvider implements Function0<KSerializer<?>> {
    private final byte id;

    public RouteSerializerProvider(byte id) {
        this.id = id;
    }

    @Override public KSerializer<?> invoke() {
        switch (id) {
            case 14: return serializer(AboutRoute.INSTANCE);
            case 15: return serializer(AccessListsRoute.INSTANCE);
            case 16: return serializer(AppearanceRoute.INSTANCE);
            case 17: return serializer(AuditLogRoute.INSTANCE);
            case 18: return serializer(CertificatesRoute.INSTANCE);
            case 20: return serializer(DashboardRoute.INSTANCE);
            case 21: return serializer(DefaultSiteRoute.INSTANCE);
            case 22: return serializer(DiagnosticsRoute.INSTANCE);
            case 24: return serializer(MoreRoute.INSTANCE);
            case 25: return serializer(NewLetsEncryptRoute.INSTANCE);
            case 26: return serializer(ProfileRoute.INSTANCE);
            case 27: return serializer(ServersRoute.INSTANCE);
            case 28: return serializer(UsersRoute.INSTANCE);
            // Ids 19 and 23, and every id outside 14 to 28, end here.
            default: throw new IllegalArgumentException("No route object " + id);
        }
    }

    private static <T> KSerializer<T> serializer(T route) {
        // The serial name is the route's fully qualified class name, so moving or renaming a route
        // class changes it.
        return new ObjectSerializer<>(route.getClass().getName(), route);
    }
}
