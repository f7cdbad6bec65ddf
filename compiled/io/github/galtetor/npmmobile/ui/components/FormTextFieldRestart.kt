/*
 * Captures every argument of a FormTextField_10hx87o call, including two changed masks and a
 * defaults mask, and replays the call when invoked with a GapComposer. The three int options and
 * the defaults are narrowed for storage and widened back in invoke. The Unit return fits the
 * untyped Function2 signature.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Both changed masks are stored as full Ints, so unlike the options they lose no bits.
 */
class FormTextFieldRestart(
    private val value: String,
    private val onValueChange: (String) -> Unit,
    private val label: String,
    private val modifier: Modifier,
    private val placeholder: String?,
    private val supportingText: String?,
    private val suffix: String?,
    firstOption: Int,
    secondOption: Int,
    private val enabled: Boolean,
    thirdOption: Int,
    private val readOnly: Boolean,
    private val singleLine: Boolean,
    private val icon: ImageVector?,
    private val onIconClick: (() -> Unit)?,
    private val changed: Int,
    private val changedSecond: Int,
    defaults: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Each option keeps 8 bits and must lie in -128..127 to arrive unchanged, so 255 would arrive
     * as -1. defaults keeps 16 bits.
     */
    private val firstOption: Byte = firstOption.toByte()
    private val secondOption: Byte = secondOption.toByte()
    private val thirdOption: Byte = thirdOption.toByte()
    /**
     * Only the low 16 bits of defaults are kept, so 0x12345 arrives as 0x2345.
     */
    private val defaults: Short = defaults.toShort()

    override fun invoke(composerArg: Any?, changedArg: Any?): Any {
        // Throws ClassCastException if the first argument is not a GapComposer.
        val composer: GapComposer = composerArg as GapComposer
        // Bit 0 forces the restarted FormTextField_10hx87o to run its body. changedArg is unused.
        // Only the first changed word gets bit 0 forced. The second is passed through as is.
        FormTextField_10hx87o(
            value,
            onValueChange,
            label,
            modifier,
            placeholder,
            supportingText,
            suffix,
            firstOption.toInt(),
            secondOption.toInt(),
            enabled,
            thirdOption.toInt(),
            readOnly,
            singleLine,
            icon,
            onIconClick,
            composer,
            Updater.updateChangedFlags(changed or 1),
            Updater.updateChangedFlags(changedSecond),
            defaults.toInt()
        )
        return Unit
    }
}
