/*
 * Replays one of three composables, SwitchRow, FileSlot or PrimaryButton, from arguments packed
 * into a single set of untyped fields. Each constructor stores its arguments in its own layout and
 * fixes variant. invoke switches on variant, casts each field back to what that constructor
 * stored, and calls the composable on the GapComposer it receives with bit 0 added to the changed
 * mask. The masks are narrowed for storage and widened back at the call.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import io.github.galtetor.npmmobile.ui.certificates.FileSlot
import io.github.galtetor.npmmobile.ui.certificates.PickedFile

// Restart lambda shared by SwitchRow (0), FileSlot (1) and PrimaryButton (2).
class SwitchRowFileSlotButtonRestart : Function2<Any?, Any?, Any?> {
    /**
     * Selects the composable that invoke restarts: 0 SwitchRow, 1 FileSlot, 2 PrimaryButton. Each
     * constructor fixes it, and the casts in invoke depend on it matching what that constructor
     * stored.
     */
    private val variant: Byte
    private val label: String
    private val firstFlag: Boolean
    /**
     * Holds the callback for SwitchRow and FileSlot but the Modifier for PrimaryButton, whose
     * click callback is kept in detail instead.
     */
    private val callbackOrModifier: Any?
    private val detail: Any?
    private val secondFlag: Boolean
    /**
     * Holds the icon for SwitchRow and PrimaryButton, but the second callback for FileSlot.
     */
    private val iconOrAction: Any?
    private val changed: Short
    private val defaults: Byte

    /**
     * FileSlot form: the picked file goes into detail, and the two callbacks go into
     * callbackOrModifier and iconOrAction.
     */
    constructor(label: String, file: PickedFile, firstFlag: Boolean, secondFlag: Boolean, function: () -> Unit, secondFunction: () -> Unit, changed: Int, defaults: Int) {
        variant = 1
        this.label = label
        detail = file
        this.firstFlag = firstFlag
        this.secondFlag = secondFlag
        callbackOrModifier = function
        iconOrAction = secondFunction
        // Only the low 16 bits survive, so a mask with bit 15 set reads back negative: 0x8000
        // becomes -32768.
        this.changed = changed.toShort()
        // defaults keeps 8 bits, so 200 would be passed on as -56.
        this.defaults = defaults.toByte()
    }

    /**
     * PrimaryButton form: the click callback goes into detail and the modifier into
     * callbackOrModifier. This is the reverse of where the other forms keep their callback.
     */
    constructor(label: String, function: () -> Unit, modifier: Modifier, firstFlag: Boolean, secondFlag: Boolean, vector: ImageVector, changed: Int, defaults: Int) {
        variant = 2
        this.label = label
        detail = function
        callbackOrModifier = modifier
        this.firstFlag = firstFlag
        this.secondFlag = secondFlag
        iconOrAction = vector
        this.changed = changed.toShort()
        this.defaults = defaults.toByte()
    }

    /**
     * SwitchRow form: the toggle callback takes a Boolean, and detail holds the description
     * string.
     */
    constructor(label: String, firstFlag: Boolean, function: (Boolean) -> Unit, description: String, secondFlag: Boolean, vector: ImageVector, changed: Int, defaults: Int) {
        variant = 0
        this.label = label
        this.firstFlag = firstFlag
        callbackOrModifier = function
        detail = description
        this.secondFlag = secondFlag
        iconOrAction = vector
        this.changed = changed.toShort()
        this.defaults = defaults.toByte()
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // Only 0 and 1 are matched. Any other value is treated as PrimaryButton.
        when (variant.toInt()) {
            0 -> {
                val function: (Boolean) -> Unit = callbackOrModifier as (Boolean) -> Unit
                val description: String? = detail as String?
                val vector: ImageVector? = iconOrAction as ImageVector?
                val composer: GapComposer = composerArg as GapComposer
                // Bit 0 is forced on so the restarted call runs its body instead of skipping.
                // changedArg is ignored.
                SwitchRow(label, firstFlag, function, description, secondFlag, vector, composer, Updater.updateChangedFlags(changed.toInt() or 1), defaults.toInt())
                return kotlin.Unit
            }

            1 -> {
                // The nullable casts accept what the constructor stored and pass it on unchanged.
                val file: PickedFile? = detail as PickedFile?
                val function: () -> Unit = callbackOrModifier as () -> Unit
                val secondFunction: (() -> Unit)? = iconOrAction as (() -> Unit)?
                val composer: GapComposer = composerArg as GapComposer
                // Bit 0 is forced here as in the other branches, so the replayed FileSlot runs its
                // body.
                FileSlot(label, file, firstFlag, secondFlag, function, secondFunction, composer, Updater.updateChangedFlags(changed.toInt() or 1), defaults.toInt())
                return kotlin.Unit
            }

            else -> {
                // The casts here are the reverse of the other branches, matching the PrimaryButton
                // constructor's storage order.
                val function: () -> Unit = detail as () -> Unit
                val modifier: Modifier? = callbackOrModifier as Modifier?
                val vector: ImageVector? = iconOrAction as ImageVector?
                val composer: GapComposer = composerArg as GapComposer
                // firstFlag and secondFlag keep the same argument positions for all three callees.
                PrimaryButton(label, function, modifier, firstFlag, secondFlag, vector, composer, Updater.updateChangedFlags(changed.toInt() or 1), defaults.toInt())
                return kotlin.Unit
            }
        }
    }
}
