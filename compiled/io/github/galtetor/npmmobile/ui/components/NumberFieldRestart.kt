/*
 * Stores one NumberField call's arguments and issues the call again on the composer passed to
 * invoke.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Restarts NumberField with the captured arguments.
class NumberFieldRestart(
    val value: String,
    val onValueChange: (String) -> Unit,
    val label: String,
    val modifier: Modifier,
    val placeholder: String,
    val supportingText: String,
    val enabled: Boolean,
    val changed: Int,
    defaultFlags: Int
) : (Composer, Int) -> Unit {
    /**
     * Only the defaults mask is narrowed, to 8 bits, so 0x100 comes back as 0.
     */
    val defaultFlags: Byte = defaultFlags.toByte()

    /**
     * placeholder and supportingText are non-null here and are passed back unchanged.
     */
    override fun invoke(composer: Composer, ignored: Int) {
        // Setting bit 0 forces the restarted NumberField to recompose. The changed value is kept
        // as a full Int, so no upper bits are lost.
        NumberField(
            value,
            onValueChange,
            label,
            modifier,
            placeholder,
            supportingText,
            enabled,
            composer,
            updateChangedFlags(changed or 1),
            defaultFlags.toInt()
        )
    }
}
