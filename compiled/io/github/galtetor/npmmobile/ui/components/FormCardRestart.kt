/*
 * Lets one class replay either a FormCard or a SelectionHandleIcon call on a fresh Composer. The
 * constructor chosen sets variant and packs its arguments into the shared modifier, content,
 * changed and flag fields. invoke reads variant, casts content back and calls the matching
 * composable with bit 0 added to changed. In both variants the changed mask keeps only 8 bits.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.foundation.text.selection.SelectionHandleIcon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Restarts FormCard (variant 0) or SelectionHandleIcon (variant 1) with the captured arguments.
class FormCardRestart : (Composer, Int) -> Unit {
    /**
     * Chooses the callee, and with it whether content is a ComposableLambda or a visibility
     * lambda. The casts in invoke rely on this.
     */
    val variant: Byte

    val modifier: Modifier

    // Card content for FormCard, icon visibility for SelectionHandleIcon.
    val content: Function<*>

    /**
     * Byte storage keeps the low 8 bits, so a changed mask of 0x100 reaches the callee as 0 before
     * bit 0 is added, and 1 after.
     */
    val changed: Byte

    // Default flags for FormCard, isLeft for SelectionHandleIcon.
    val flag: Boolean

    constructor(
        modifier: Modifier,
        content: ComposableLambda,
        changed: Int,
        defaultFlags: Int
    ) {
        variant = 0
        this.modifier = modifier
        this.content = content
        this.changed = changed.toByte()
        // Any non-zero defaults value collapses to true, so FormCard receives 1 whichever bits
        // were set.
        flag = defaultFlags != 0
    }

    /**
     * SelectionHandleIcon takes no defaults mask, so in this form flag holds isLeft instead. The
     * argument order also differs from the FormCard constructor, which keeps the two overloads
     * distinct.
     */
    constructor(
        modifier: Modifier,
        iconVisible: () -> Boolean,
        isLeft: Boolean,
        changed: Int
    ) {
        variant = 1
        this.modifier = modifier
        content = iconVisible
        flag = isLeft
        this.changed = changed.toByte()
    }

    override fun invoke(composer: Composer, ignored: Int) {
        // For variant 1 the Boolean is rebuilt from this 0 or 1, so isLeft reaches
        // SelectionHandleIcon unchanged.
        val flagValue = if (flag) 1 else 0
        // Only 0 selects FormCard. Any other variant calls SelectionHandleIcon.
        when (variant.toInt()) {
            // Setting bit 0 of the changed flags forces recomposition in both branches. The
            // recomposer's int argument is ignored.
            0 -> FormCard(
                modifier,
                content as ComposableLambda,
                composer,
                updateChangedFlags(changed.toInt() or 1),
                flagValue
            )
            else -> SelectionHandleIcon(
                modifier,
                content as () -> Boolean,
                flagValue != 0,
                composer,
                updateChangedFlags(changed.toInt() or 1)
            )
        }
    }
}
