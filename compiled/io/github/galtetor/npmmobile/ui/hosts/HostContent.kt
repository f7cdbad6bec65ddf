/*
 * Draws small pieces of UI for one captured host, chosen by the variant byte. Variant 0 draws the
 * status header, 1 the status dot, 2 and any other value the Enable/Disable label, and 3 the
 * overflow icon. Invoke casts its two arguments to the composer and the change flags. Every
 * variant except 0 honours the skip check, and invoke always returns Unit.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.ui.components.ComponentsKt
import io.github.galtetor.npmmobile.ui.theme.AppIcons

/** Small composable pieces that only need the host. */
class HostContent : Function2<Any?, Any?, Any> {
    val variant: Byte
    val host: NpmHost

    /**
     * The marker value is ignored. This overload always selects variant 0.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(host: NpmHost, marker: Int) {
        this.variant = 0
        this.host = host
    }

    /**
     * HostEditorActions builds this form with variant 2 to label its toggle menu item. Any byte
     * outside 0..3 also ends up drawing that label.
     */
    constructor(host: NpmHost, variant: Byte) {
        this.variant = variant
        this.host = host
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any {
        val unit = Unit
        val composer = composerArg as GapComposer
        // A changedArg that is not an Int throws ClassCastException here.
        val changed = changedArg as Int
        when (variant.toInt()) {
            0 -> {
                // Variant 0 ignores the skip flags and forwards the force bit (1), so the header
                // recomposes whenever this lambda does.
                HostFormsKt.HostStatusHeader(host, composer, Updater.updateChangedFlags(1))
            }
            1 -> {
                // Mask 3 with value 2 means nothing changed and nothing is forced, so the body may
                // be skipped.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Passing 0 as changed leaves StatusDot to compare host.status with its own
                    // remembered input.
                    ComponentsKt.StatusDot(host.status, null, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Variant 2 and the default branch draw the same label.
                    TextKt.Text_Nvy7gAk(if (host.enabled) "Disable" else "Enable", null, 0L, 0L, null, null, 0L,
                        null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The content description includes the host title, so each row's button is
                    // announced distinctly.
                    IconKt.Icon_ww6aTOc_2(AppIcons.MoreVert, "Actions for " + host.title, null, 0L, composer, 0, 12)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The label is chosen from host.enabled at composition time. It is recomputed
                    // only when this body runs, not when it is skipped.
                    TextKt.Text_Nvy7gAk(if (host.enabled) "Disable" else "Enable", null, 0L, 0L, null, null, 0L,
                        null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return unit
    }
}
