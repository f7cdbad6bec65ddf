package io.github.galtetor.npmmobile.core;

import kotlinx.serialization.KSerializer;

/**
 * Returns the one shared serializer so every TwoFactorStatus encoding reuses one instance.
 */
public final class TwoFactorStatus$Companion {
    public final KSerializer<TwoFactorStatus> serializer() {
        return TwoFactorStatus$$serializer.INSTANCE;
    }
}
