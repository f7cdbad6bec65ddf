/*
 * Renders a button label whose text follows a boolean MutableState, so the label changes when that
 * state flips; the selector picks between the Allow/Open settings pair and the Details/Hide
 * details pair.
 */
package io.github.galtetor.npmmobile.ui;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class LocalNetworkAccessKt$$ExternalSyntheticLambda9 implements Function3 {
    // Selects which button label this shared class renders.
    public final byte $r8$classId;
    public final MutableState f$0;

    public LocalNetworkAccessKt$$ExternalSyntheticLambda9(MutableState mutableState, byte classId) {
        this.$r8$classId = classId;
        this.f$0 = mutableState;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object scope, Object composer, Object changed) {
        switch (this.$r8$classId) {
            case 0:
                GapComposer $composer = (GapComposer) composer;
                int $changed = (Integer) changed;
                // Runs the body unless the composer may skip: when $changed is 16 the second
                // argument is false and skipping is allowed, while values such as 0 or 17 force
                // the text to be emitted.
                if ($composer.shouldExecute($changed & 1, ($changed & 17) != 16)) {
                    // Reading the state here during composition ties this label to it; true shows
                    // Open settings and false shows Allow.
                    TextKt.Text_Nvy7gAk(((Boolean) this.f$0.getValue()).booleanValue() ? "Open settings" : "Allow", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 262142);
                } else {
                    $composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                GapComposer $composer2 = (GapComposer) composer;
                int $changed2 = (Integer) changed;
                if ($composer2.shouldExecute($changed2 & 1, ($changed2 & 17) != 16)) {
                    // Uses the same pattern as above: true gives Hide details and false gives
                    // Details.
                    TextKt.Text_Nvy7gAk(((Boolean) this.f$0.getValue()).booleanValue() ? "Hide details" : "Details", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer2, 0, 0, 262142);
                } else {
                    $composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
