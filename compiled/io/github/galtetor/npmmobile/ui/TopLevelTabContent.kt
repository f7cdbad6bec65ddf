/*
 * Renders one slot of a top-level navigation tab from the captured TopLevel: variant 0 draws its
 * icon and any other variant its label text. Each body runs only when shouldExecute allows;
 * otherwise the group is skipped.
 */
package io.github.galtetor.npmmobile.ui

import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer

// Icon (variant 0) or label (other variants) of a top-level navigation tab.
class TopLevelTabContent(
    @JvmField val level: TopLevel,
    @JvmField val variant: Byte,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (variant.toInt()) {
            0 -> {
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                // The second argument is false only when the low two bits of changed equal 2,
                // which lets the composer skip; a changed of 0 gives 0, so the body runs.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    IconKt.Icon_ww6aTOc_2(level.icon, null, null, 0L, composer, 48, 12)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(
                        level.label, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
