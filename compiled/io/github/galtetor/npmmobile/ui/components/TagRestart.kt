/*
 * Holds one Tag call's text, colors and icon together with its masks, and replays the call on the
 * composer that invoke receives.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// Restarts Tag with the captured arguments.
class TagRestart(
    val text: String,
    val containerColor: Color,
    val contentColor: Color,
    val icon: ImageVector,
    changed: Int,
    defaultFlags: Int
) : (Composer, Int) -> Unit {
    /**
     * Unlike most restart holders here, changed is kept in only 8 bits. A mask of 0x104 is passed
     * on as 4 before bit 0 is added.
     */
    val changed: Byte = changed.toByte()

    val defaultFlags: Byte = defaultFlags.toByte()

    override fun invoke(composer: Composer, ignored: Int) {
        // Setting bit 0 in the changed flags makes the restarted Tag recompose. The recomposer's
        // int argument is unused.
        Tag(
            text,
            containerColor,
            contentColor,
            icon,
            composer,
            updateChangedFlags(changed.toInt() or 1),
            defaultFlags.toInt()
        )
    }
}
