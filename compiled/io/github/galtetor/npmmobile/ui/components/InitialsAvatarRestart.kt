/*
 * Records one InitialsAvatar call, narrowing its size and masks for storage, and repeats that call
 * with the composer that invoke receives.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// Restarts InitialsAvatar with the captured arguments.
class InitialsAvatarRestart(
    val name: String,
    val modifier: Modifier,
    size: Int,
    val containerColor: Color,
    val contentColor: Color,
    changed: Int,
    defaultFlags: Int
) : (Composer, Int) -> Unit {
    /**
     * Byte storage keeps size exact only within -128..127, so a size of 200 is passed back as -56.
     */
    val size: Byte = size.toByte()

    val changed: Short = changed.toShort()

    /**
     * Only 8 bits of the defaults mask are kept.
     */
    val defaultFlags: Byte = defaultFlags.toByte()

    override fun invoke(composer: Composer, ignored: Int) {
        // Setting bit 0 of the changed flags forces this restarted call to recompose. The int
        // handed in by the recomposer plays no part.
        InitialsAvatar(
            name,
            modifier,
            size.toInt(),
            containerColor,
            contentColor,
            composer,
            updateChangedFlags(changed.toInt() or 1),
            defaultFlags.toInt()
        )
    }
}
