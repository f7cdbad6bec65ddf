/*
 * Hands out the shared NpmVersion serializer so callers reuse one object.
 */
package io.github.galtetor.npmmobile.core;

import kotlinx.serialization.KSerializer;

public final class NpmVersion$Companion {
    public final KSerializer<NpmVersion> serializer() {
        return NpmVersion$$serializer.INSTANCE;
    }
}
