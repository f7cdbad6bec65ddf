/*
 * Normalizes a typed server address into a base URL whose path ends in a slash and derives the API
 * URL from it. Equality and hashing use baseUrl alone, so inputs that differ only in dropped
 * query, fragment or UI path compare equal.
 */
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
        // Segments that start admin UI pages; the path is cut at the first one found.
        UI_ROUTES = ArraysKt.toSet(new String[]{"login", "setup", "nginx", "dashboard", "users", "audit-log", "settings", "certificates", "access"});
    }

    /**
     * Reads a typed address: https is assumed without a scheme, and a pasted admin UI page such as
     * "/nginx/proxy" is cut back to the UI's root. Returns null when it isn't a web address.
     */
    public static ServerAddress parse(String text) {
        String trimmed = text.trim();
        HttpUrl url = HttpUrl.parse(trimmed.contains("://") ? trimmed : "https://" + trimmed);
        if (url == null) {
            return null;
        }
        HttpUrl.Builder builder = url.newBuilder().query(null).fragment(null).encodedPath("/");
        for (String segment : url.pathSegments()) {
            // Stopping at an empty segment also drops everything after a double slash.
            if (segment.isEmpty() || UI_ROUTES.contains(segment)) {
                break;
            }
            builder.addPathSegment(segment);
        }
        // The empty last segment makes the path end in "/", so the "api/" segments append beneath
        // the base.
        builder.addPathSegment("");
        return new ServerAddress(builder.build());
    }

    public ServerAddress(HttpUrl baseUrl) {
        this.baseUrl = baseUrl;
        // API lives under "<base>/api/"
        HttpUrl.Builder builder = baseUrl.newBuilder();
        builder.addPathSegment("api");
        builder.addPathSegment("");
        this.apiUrl = builder.build();
    }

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
        // Only one trailing slash is removed, so a root base shows without its slash.
        return StringsKt.removeSuffix(this.baseUrl.toString(), "/");
    }

    public final int hashCode() {
        return this.baseUrl.toString().hashCode();
    }

    public final String toString() {
        return getDisplay();
    }
}
