package io.github.galtetor.npmmobile.core;

import kotlinx.serialization.internal.InlineClassDescriptor;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public interface NpmHost {

    int getCertificateId();

    boolean getEnabled();

    int getId();

    HostKind getKind();

    JsonObject getMeta();

    String getTitle();

    /**
     * Returns the "nginx_err" meta entry as plain text. It is null when the key is absent, holds
     * JSON null, or holds an object or array.
     */
    default String getNginxError() {
        JsonPrimitive primitive;
        Object value = getMeta().get("nginx_err");
        JsonPrimitive nonNullPrimitive = null;
        if (value instanceof JsonPrimitive) {
            primitive = (JsonPrimitive) value;
        } else {
            primitive = null;
        }
        if (primitive != null) {
            if (primitive instanceof JsonNull) {
                primitive = null;
            }
            if (primitive != null) {
                InlineClassDescriptor inlineClassDescriptor = JsonElementKt.jsonUnquotedLiteralDescriptor;
                if (!(primitive instanceof JsonNull)) {
                    nonNullPrimitive = primitive;
                }
                if (nonNullPrimitive != null) {
                    return nonNullPrimitive.getContent();
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * Disabled wins over any meta flag. Only an explicit boolean false in "nginx_online" gives
     * Offline.
     */
    default HostStatus getStatus() {
        JsonPrimitive primitive;
        if (!getEnabled()) {
            return HostStatus.Disabled;
        }
        Object value = getMeta().get("nginx_online");
        // A missing or non-boolean flag counts as online
        boolean online = true;
        if (value instanceof JsonPrimitive) {
            primitive = (JsonPrimitive) value;
        } else {
            primitive = null;
        }
        if (primitive != null) {
            // A value that is neither true nor false leaves online at its default of true.
            Boolean booleanOrNull = JsonElementKt.getBooleanOrNull(primitive);
            if (booleanOrNull != null) {
                online = booleanOrNull.booleanValue();
            }
        }
        if (!online) {
            return HostStatus.Offline;
        }
        return HostStatus.Online;
    }
}
