/*
 * Keeps the arguments of one PasswordField_vdpxvcM call and replays it on the GapComposer given to
 * invoke, returning Unit. The flags argument and the defaults mask are narrowed for storage, while
 * changed stays a full Int.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

class PasswordFieldRestart(
    private val value: String,
    private val onValueChange: (String) -> Unit,
    private val label: String,
    private val modifier: Modifier,
    private val placeholder: String?,
    private val supportingText: String?,
    flags: Int,
    private val trailingAction: () -> Unit,
    private val changed: Int,
    defaults: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Kept as a Byte, so flags above 127 sign-extend on the way back: 130 is passed on as -126.
     */
    private val flags: Byte = flags.toByte()
    /**
     * Keeps 16 bits of defaults, so 0x18000 reads back as -32768.
     */
    private val defaults: Short = defaults.toShort()

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // Throws if the first argument is not a GapComposer.
        val composer: GapComposer = composerArg as GapComposer
        // Forcing bit 0 makes the restarted PasswordField_vdpxvcM run instead of skip. changedArg
        // is unused.
        PasswordField_vdpxvcM(
            value,
            onValueChange,
            label,
            modifier,
            placeholder,
            supportingText,
            flags.toInt(),
            trailingAction,
            composer,
            Updater.updateChangedFlags(changed or 1),
            defaults.toInt()
        )
        return kotlin.Unit
    }
}
