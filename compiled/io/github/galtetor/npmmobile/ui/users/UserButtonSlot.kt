/*
 * Draws one of three button layouts inside a composable lambda chosen by variant, and all three
 * share the onClick passed in. Each branch runs only when shouldExecute allows it and otherwise
 * skips its group, so the earlier output stays in place. The two text-button variants differ only
 * in the prebuilt content lambda they show.
 */
package io.github.galtetor.npmmobile.ui.users

import androidx.compose.material3.CardKt
import androidx.compose.runtime.GapComposer
import io.github.galtetor.npmmobile.ui.components.ComponentsKt

// Composable button slot; variant selects which button is drawn around onClick.
class UserButtonSlot(
    val onClick: (() -> Unit)?,
    val variant: Byte,
) : Function2<GapComposer, Int, Unit> {

    /**
     * variant 0 and any value other than 1 draw a text button with different content; 1 draws an
     * icon button only when onClick is set.
     */
    override fun invoke(composer: GapComposer, changed: Int) {
        // variant is compared as a Byte. Every value other than 0 and 1, negatives included, takes
        // the last branch.
        when (variant) {
            0.toByte() -> {
                // Runs the body when the force bit is set or the caller reports a change;
                // otherwise the earlier output is kept by skipping the group.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // onClick is passed through as it is, even when it is null. The content comes
                    // from the user screens' composable singletons.
                    CardKt.TextButton(
                        onClick, null, false, null, null, null,
                        `ComposableSingletons$UserScreensKt`.`lambda$1374905316`,
                        composer, 805306368, 510
                    )
                } else composer.skipToGroupEnd()
            }
            1.toByte() -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // A null onClick draws nothing here, while the text-button variants pass
                    // onClick through unchanged.
                    if (onClick != null) {
                        // Each branch has its own group key, so switching onClick between null and
                        // non-null replaces the group's content.
                        composer.startReplaceGroup(1273630377)
                        // The icon content comes from ComponentsKt, not from the user screens'
                        // singletons used by variant 0.
                        CardKt.IconButton(
                            onClick, null, false, null, null,
                            ComponentsKt.`lambda$582240849`,
                            composer, 1572864, 62
                        )
                    } else composer.startReplaceGroup(827913866)
                    // Both branches opened a replace group, so this one close serves either path.
                    composer.endReplaceGroup()
                } else composer.skipToGroupEnd()
            }
            else -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Same call as variant 0 except for the content lambda, which comes from
                    // ComponentsKt here.
                    CardKt.TextButton(
                        onClick, null, false, null, null, null,
                        ComponentsKt.`lambda$1185615131`,
                        composer, 805306368, 510
                    )
                } else composer.skipToGroupEnd()
            }
        }
    }
}
