/*
 * Wraps an ImageVector as a composable content lambda that takes a composer and a boxed changed
 * mask. It emits a single Icon unless the composer lets the call be skipped.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.material3.Icon_ww6aTOc_2
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Content lambda that draws icon with no content description. Both variant values render the same.
 */
class IconContent : Function2<Any?, Any?, Any?> {
    private val icon: ImageVector

    private val variant: Byte

    constructor(icon: ImageVector, variant: Byte) {
        this.variant = variant
        this.icon = icon
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (variant.toInt()) {
            0 -> {
                val composer: GapComposer = composerArg as GapComposer
                // The changed mask arrives boxed, so a second argument that is not an Int throws
                // on this cast.
                val changed: Int = changedArg as Int
                // Low two bits equal to 2 mean unchanged and not forced, so the body is skipped.
                // skipToGroupEnd keeps the slot table aligned.
                if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
                    // The trailing 48 and 12 are fixed values passed to Icon_ww6aTOc_2. They do
                    // not depend on this lambda's own changed value.
                    Icon_ww6aTOc_2(icon, null, null, 0L, composer, 48, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return kotlin.Unit
            }

            else -> {
                val composer: GapComposer = composerArg as GapComposer
                val changed: Int = changedArg as Int
                if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
                    Icon_ww6aTOc_2(icon, null, null, 0L, composer, 48, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return kotlin.Unit
            }
        }
    }
}
