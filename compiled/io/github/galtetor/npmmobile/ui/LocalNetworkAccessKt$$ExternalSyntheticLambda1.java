/*
 * Wraps a server address and a callback so that the local-network permission prompt can run later
 * as a two-argument composable function, which receives the composer at call time.
 */
package io.github.galtetor.npmmobile.ui;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;

import io.github.galtetor.npmmobile.core.ServerAddress;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LocalNetworkAccessKt$$ExternalSyntheticLambda1 implements Function2 {
    // Selects which lambda body this shared class runs.
    public final byte $r8$classId;
    public final ServerAddress f$0;
    public final Function0 f$1;

    public LocalNetworkAccessKt$$ExternalSyntheticLambda1(ServerAddress serverAddress, Function0 function0, int unused, byte classId) {
        this.$r8$classId = classId;
        this.f$0 = serverAddress;
        this.f$1 = function0;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changed) {
        // Both selector values lead to the same call, so the prompt is shown whatever $r8$classId
        // holds.
        switch (this.$r8$classId) {
            case 0:
                // The prompt gets flags built from the constant 1 rather than from the changed
                // argument.
                AppRootKt.LocalNetworkPermissionPrompt(this.f$0, this.f$1, (GapComposer) composer, Updater.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                AppRootKt.LocalNetworkPermissionPrompt(this.f$0, this.f$1, (GapComposer) composer, Updater.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }
}
