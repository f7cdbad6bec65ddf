/*
 * Fills a scaffold's snackbar slot by composing SnackbarHost for the held SnackbarHostState, the
 * place where snackbars shown through that state appear. On each call it either composes the host
 * or tells the composer to skip to the end of its group. Skipping reuses the output from the last
 * composition. The state object is passed through unchanged, so every caller that shares it sees
 * the same snackbars.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.material3.CardKt
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.GapComposer

/** Snackbar host slot of a scaffold. */
class SnackbarHostContent(
    val snackbarHostState: SnackbarHostState,
    val variant: Byte
) : Function2<Any?, Any?, Any> {

    /**
     * The variant changes nothing: every branch shows the same SnackbarHost.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any {
        // This Unit is returned after whichever branch ran.
        val unit = Unit
        val composer = composerArg as GapComposer
        val changed = changedArg as Int
        // Every byte value reaches a branch here. Values outside 0 to 4, negative ones included,
        // take the else branch.
        when (variant.toInt()) {
            0 -> {
                // Mask 3 with value 2 means nothing changed and nothing is forced, so the body may
                // be skipped.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Flag 6 marks the state argument as static, so SnackbarHost does not compare
                    // it.
                    CardKt.SnackbarHost(snackbarHostState, null, null, composer, 6)
                } else {
                    // Skipping keeps the previously composed SnackbarHost and any snackbar it is
                    // showing.
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    CardKt.SnackbarHost(snackbarHostState, null, null, composer, 6)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    CardKt.SnackbarHost(snackbarHostState, null, null, composer, 6)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    CardKt.SnackbarHost(snackbarHostState, null, null, composer, 6)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            4 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    CardKt.SnackbarHost(snackbarHostState, null, null, composer, 6)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    CardKt.SnackbarHost(snackbarHostState, null, null, composer, 6)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return unit
    }
}
