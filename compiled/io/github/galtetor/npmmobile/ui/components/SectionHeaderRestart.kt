/*
 * Stores one SectionHeader call and replays it on the composer that invoke receives.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Restarts SectionHeader with the captured arguments.
class SectionHeaderRestart(
    val text: String,
    val modifier: Modifier,
    val enabled: Boolean,
    changed: Int,
    defaultFlags: Int
) : (Composer, Int) -> Unit {
    /**
     * Keeps only the low 16 bits of the changed mask.
     */
    val changed: Short = changed.toShort()

    val defaultFlags: Byte = defaultFlags.toByte()

    override fun invoke(composer: Composer, ignored: Int) {
        // Bit 0 is added to the changed mask so the replayed SectionHeader runs its body. The int
        // argument of invoke is ignored.
        SectionHeader(
            text,
            modifier,
            enabled,
            composer,
            updateChangedFlags(changed.toInt() or 1),
            defaultFlags.toInt()
        )
    }
}
