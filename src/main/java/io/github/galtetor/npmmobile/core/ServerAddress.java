package io.github.galtetor.npmmobile.core;

import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import okhttp3.HttpUrl;

public final class ServerAddress {
    public final HttpUrl apiUrl;
    public final HttpUrl baseUrl;

    public static final Set<String> UI_ROUTES;

    static {
        UI_ROUTES = ArraysKt.toSet(new String[]{"login", "setup", "nginx", "dashboard", "users", "audit-log", "settings", "certificates", "access"});
    }

    public ServerAddress(HttpUrl baseUrl) {
        this.baseUrl = baseUrl;
        // API lives under "<base>/api/"
        HttpUrl.Builder newBuilder = baseUrl.newBuilder();
        newBuilder.push("api", 0, 3, false, false);
        newBuilder.push("", 0, 0, false, false);
        this.apiUrl = newBuilder.build();
    }

    /**
     * Equality uses baseUrl only, because apiUrl is derived from it.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ServerAddress) {
                if (this.baseUrl.equals(((ServerAddress) obj).baseUrl)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final String getDisplay() {
        return StringsKt.removeSuffix(this.baseUrl.url, "/");
    }

    public final int hashCode() {
        return this.baseUrl.url.hashCode();
    }

    public final String toString() {
        return getDisplay();
    }
}
