/*
 * Stores the arguments and flag masks of one EmptyState call and replays that call on whatever
 * composer invoke receives.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

// Restarts EmptyState with the captured arguments.
class EmptyStateRestart(
    val icon: ImageVector,
    val title: String,
    val modifier: Modifier,
    val message: String,
    changed: Int,
    defaultFlags: Int
) : (Composer, Int) -> Unit {
    /**
     * Narrowed to 16 bits. Bit 0 is added only at the call, so the stored value stays as the
     * caller gave it.
     */
    val changed: Short = changed.toShort()

    /**
     * Only the low 8 bits of the defaults mask survive, so 0x100 would come back as 0.
     */
    val defaultFlags: Byte = defaultFlags.toByte()

    override fun invoke(composer: Composer, ignored: Int) {
        // Setting bit 0 of the changed flags makes the restarted EmptyState recompose. The int
        // from the recomposer is ignored.
        EmptyState(
            icon,
            title,
            modifier,
            message,
            composer,
            updateChangedFlags(changed.toInt() or 1),
            defaultFlags.toInt()
        )
    }
}
