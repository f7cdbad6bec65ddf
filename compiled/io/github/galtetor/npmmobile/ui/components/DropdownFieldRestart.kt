/*
 * Keeps the arguments of one DropdownField call so the call can be run again with a new Composer.
 * invoke passes them straight back in the same order.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

// Restarts DropdownField with the captured arguments; the changed argument is not kept and the restart flags are 7.
class DropdownFieldRestart(
    val label: String,
    val options: List<Any>,
    val selected: Any?,
    val onSelect: (Any) -> Unit,
    val modifier: Modifier,
    val enabled: Boolean,
    val supportingText: String?,
    val leadingIcon: ImageVector?,
    changed: Int,
    defaultFlags: Int
) : (Composer, Int) -> Unit {
    /**
     * Keeps 16 bits of the defaults mask, so a mask of 0x10000 would arrive as 0.
     */
    val defaultFlags: Short = defaultFlags.toShort()

    /**
     * The int parameter is ignored, so every restart sends the same fixed changed flags however it
     * is invoked.
     */
    override fun invoke(composer: Composer, ignored: Int) {
        // The restart flags are fixed and the captured changed value plays no part. Bit 0 of 7
        // forces the restarted DropdownField to recompose.
        DropdownField(
            label,
            options,
            selected,
            onSelect,
            modifier,
            enabled,
            supportingText,
            leadingIcon,
            composer,
            updateChangedFlags(7),
            defaultFlags.toInt()
        )
    }
}
