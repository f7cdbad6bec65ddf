/*
 * Replays a TonalButton or ErrorCard call when Compose restarts that composable's group. Each
 * constructor captures one composable's arguments, with the variant byte recording which one.
 * Invoke hands those arguments back together with the stored change and default masks. The
 * composer arrives as the first invoke argument, and invoke always returns Unit.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

// Restart lambda shared by TonalButton (0) and ErrorCard (1).
class TonalButtonOrErrorCardRestart : Function2<Any?, Any?, Any?> {
    /**
     * 0 restarts TonalButton and 1 restarts ErrorCard. The casts in invoke depend on it matching
     * the constructor that set it.
     */
    private val variant: Byte
    private val label: String
    private val onClick: () -> Unit
    private val modifier: Modifier
    /**
     * An ImageVector when variant is 0 and a String when it is 1. A mismatch with variant makes
     * the cast in invoke throw ClassCastException.
     */
    private val iconOrMessage: Any?
    private val enabled: Boolean
    /**
     * Narrowed to 16 and 8 bits. Masks beyond those ranges lose high bits or read back negative
     * after toInt().
     */
    private val changed: Short
    /**
     * Holds the default-parameter mask from the first call and passes it back as is, so the
     * restarted call resolves the same defaults as the original one.
     */
    private val defaults: Byte

    /**
     * The parameter order mirrors TonalButton's: label, onClick, modifier, vector, enabled.
     */
    constructor(label: String, onClick: () -> Unit, modifier: Modifier, vector: ImageVector, enabled: Boolean, changed: Int, defaults: Int) {
        variant = 0
        this.label = label
        this.onClick = onClick
        this.modifier = modifier
        iconOrMessage = vector
        this.enabled = enabled
        this.changed = changed.toShort()
        this.defaults = defaults.toByte()
    }

    /**
     * The parameter order mirrors ErrorCard's instead: label, modifier, message, onClick, enabled.
     */
    constructor(label: String, modifier: Modifier, message: String, onClick: () -> Unit, enabled: Boolean, changed: Int, defaults: Int) {
        variant = 1
        this.label = label
        this.modifier = modifier
        iconOrMessage = message
        this.onClick = onClick
        this.enabled = enabled
        this.changed = changed.toShort()
        this.defaults = defaults.toByte()
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any {
        // Any variant other than 0 takes the ErrorCard branch.
        when (variant.toInt()) {
            0 -> {
                val vector: ImageVector? = iconOrMessage as ImageVector?
                val composer: GapComposer = composerArg as GapComposer
                // Bit 0 forces the restart to run the body rather than skip. changedArg is unused.
                TonalButton(label, onClick, modifier, vector, enabled, composer, Updater.updateChangedFlags(changed.toInt() or 1), defaults.toInt())
                return Unit
            }

            else -> {
                val message: String? = iconOrMessage as String?
                val composer: GapComposer = composerArg as GapComposer
                // Example: a stored changed of 6 becomes 7 before updateChangedFlags, so ErrorCard
                // runs its body on every restart, just like TonalButton above.
                ErrorCard(label, modifier, message, onClick, enabled, composer, Updater.updateChangedFlags(changed.toInt() or 1), defaults.toInt())
                return Unit
            }
        }
    }
}
