/*
 * Replays a LoadingBox or DefaultCursorHandle call on the composer given to invoke. Both take only
 * a modifier plus masks. The variant field picks the callee, and the modifier and a zero-or-one
 * defaults value are the only state carried over.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.foundation.text.DefaultCursorHandle
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Restarts LoadingBox (variant 0) or DefaultCursorHandle (other variants); the changed argument is not kept.
class LoadingBoxRestart(
    val modifier: Modifier,
    changed: Int,
    modifierDefaulted: Int,
    val variant: Byte
) : (Composer, Int) -> Unit {
    /**
     * Only zero versus non-zero is kept, so the callee always receives defaults of 0 or 1.
     */
    val modifierDefaulted: Boolean = modifierDefaulted != 0

    override fun invoke(composer: Composer, ignored: Int) {
        // A captured defaults value of 2 is therefore passed back as 1.
        val defaults = if (modifierDefaulted) 1 else 0
        // Only 0 selects LoadingBox. Every other value, including negatives, calls
        // DefaultCursorHandle.
        when (variant.toInt()) {
            // The changed flags are just the force bit. No parameter is marked as known, so the
            // callee treats every argument as possibly changed.
            0 -> LoadingBox(
                modifier,
                composer,
                updateChangedFlags(1),
                defaults
            )
            else -> DefaultCursorHandle(
                modifier,
                composer,
                updateChangedFlags(1),
                defaults
            )
        }
    }
}
