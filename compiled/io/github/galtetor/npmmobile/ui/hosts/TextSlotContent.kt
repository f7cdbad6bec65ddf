/*
 * Renders one of about twenty small composable slots around a single string, and the variant byte
 * fixed at construction picks which one. Compose calls invoke with the composer and the change
 * flags. Nearly every branch asks the composer whether it must run; when it need not, the branch
 * skips to its group end so the earlier output is kept. The branches draw plain or monospace text,
 * a removal icon, a spinner row, a busy dialog or a label derived from the text. Variants 1 and 17
 * build a layout node and must open and close it in pairs.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.font.SystemFontFamily
import io.github.galtetor.npmmobile.ui.components.ComponentsKt
import io.github.galtetor.npmmobile.ui.theme.AppIcons

/** Small composable pieces that only need one string. */
class TextSlotContent : Function2<Any?, Any?, Any> {
    /**
     * Selects one of the small layouts below. Every value above 20 falls into the monospace
     * default branch.
     */
    val variant: Byte
    /**
     * Most variants hand the text to Text as it is. Variant 3 replaces a null text, and variants 6
     * and 19 concatenate it, which turns null into the word "null".
     */
    val text: String?

    @Suppress("UNUSED_PARAMETER")
    constructor(text: String?, marker: Int) {
        // The marker constructor always selects 18, the busy dialog.
        this.variant = 18
        this.text = text
    }

    /**
     * Nothing checks the range of the byte, so 21, 127 or a negative value all reach the monospace
     * default branch.
     */
    constructor(text: String?, variant: Byte) {
        this.variant = variant
        this.text = text
    }

    /**
     * Both arguments arrive untyped through Function2 and are cast before any branch runs. A
     * composer that is not a GapComposer, or flags that are not an Int, throw ClassCastException.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any {
        // The node setters are read once because variants 1 and 17 both emit layout nodes.
        val setModifier = ComposeUiNode.SetModifier
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        val setLocals = ComposeUiNode.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
        // The node constructor is used only when the composer is inserting, which means building
        // the node for the first time.
        val nodeConstructor = LayoutNode.Constructor
        val companion = Modifier.Companion
        val unit = Unit
        val composer = composerArg as GapComposer
        // Worked example for the skip test used below. With changed = 2, changed and 3 is 2, so
        // the second argument is false and the composer may skip. With changed = 0 or 3 the body
        // runs, and with 3 the force bit is also set.
        val changed = changedArg as Int
        when (variant.toInt()) {
            0 -> {
                // Mask 3 with value 2 means nothing changed and nothing is forced, so the body may
                // be skipped.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        0, 0, 262142)
                } else {
                    // Skipping leaves the previously emitted text in place without reading text
                    // again.
                    composer.skipToGroupEnd()
                }
            }
            // Variants 1 and 17 are the only branches that emit their own layout node. Variant 1
            // emits a Box around the text, and variant 17 emits a row.
            1 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Scrollable in both directions, capped in height.
                    val modifier = SpacerKt.padding_3ABfNKs(
                        ImageKt.`scroll$default`(
                            ImageKt.`scroll$default`(
                                SizeKt.`heightIn_VpY3zN4$default`(companion, 0.0f, 1),
                                ImageKt.rememberScrollState(composer), true),
                            ImageKt.rememberScrollState(composer), false),
                        8.0f)
                    // The Box wraps the scrolled text and is closed by the end(true) below.
                    val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                    // The key hash, the local scope and the materialized modifier are taken from
                    // the composer first and then written into the node through the Updater calls
                    // below.
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    // On the first pass a fresh LayoutNode is created. On later passes the node
                    // already in the slot is reused, so the set_impl calls only update it.
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    // Each set_impl writes one value into the current node through its setter. The
                    // modifier is written last, after reconcile_impl.
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localMap, setLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    // The theme's bodySmall is read from LocalTypography on each composition.
                    val bodySmall = composer.consume(TypographyKt.LocalTypography).bodySmall
                    // Monospace keeps raw text aligned while scrolling in both directions.
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, SystemFontFamily.Monospace, 0L, null, 0L, 0, false,
                        0, 0, bodySmall, composer, 0, 0, 130942)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Same monospace text as variant 1, with 8dp padding and no scrolling or Box.
                    val modifier = SpacerKt.padding_3ABfNKs(companion, 8.0f)
                    val bodySmall = composer.consume(TypographyKt.LocalTypography).bodySmall
                    TextKt.Text_Nvy7gAk(text, modifier, 0L, 0L, null, SystemFontFamily.Monospace, 0L, null, 0L, 0,
                        false, 0, 0, bodySmall, composer, 48, 0, 130940)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // A null text falls back to the chip hint, so callers can pass null for the
                    // default help.
                    TextKt.Text_Nvy7gAk(text ?: "Separate with comma or space. Tap a chip to remove it.",
                        null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Variants 0, 4, 7 to 9 and 11 to 16 all make the same plain Text call with the
            // default style, so they render alike.
            4 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            5 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Width is capped at 260dp.
                    val modifier = SizeKt.`widthIn_VpY3zN4$default`(260.0f)
                    TextKt.Text_Nvy7gAk(text, modifier, 0L, 0L, null, null, 0L, null, 0L, 2, false, 1, 0, null,
                        composer, 48, 24960, 241660)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            6 -> {
                // A null text still renders the icon, and its description then reads "Remove
                // null".
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The 16dp icon's description names the item being removed, e.g. "Remove
                    // api.example.org".
                    IconKt.Icon_ww6aTOc_2(AppIcons.Close, "Remove " + text,
                        SizeKt.size_3ABfNKs(companion, 16.0f), 0L, composer, 384, 8)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            7 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            8 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            9 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Plain text like variant 0, except that one integer argument is 1 instead of 0 and
            // the default masks differ to match.
            10 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 1, 0, null, composer,
                        0, 24576, 245758)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            11 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            12 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            13 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            14 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            15 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            16 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            17 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The row places children from the start and centres them vertically.
                    val vertical = Alignment.CenterVertically
                    val measurePolicy = RowKt.rowMeasurePolicy(SpacerKt.Start_2, vertical, composer, 48)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, companion)
                    // The spinner, spacer and text become children of this node because they are
                    // emitted before the end(true) below.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localMap, setLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    // A vertically centred row: 28dp spinner, 20dp gap, then the text.
                    ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(SizeKt.size_3ABfNKs(companion, 28.0f), 0L,
                        0.0f, 0L, 0, 0.0f, composer, 6, 62)
                    // The spacer is given only a width, so it adds horizontal space and no height.
                    SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(20.0f))
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        0, 0, 262142)
                    // Closes the row node opened above.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            18 -> {
                // Variant 18 ignores the skip flags and forwards the force bit (1) to BusyDialog.
                ComponentsKt.BusyDialog(text, composer, Updater.updateChangedFlags(1))
            }
            19 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // "Open " is prefixed; a null text shows as "Open null".
                    TextKt.Text_Nvy7gAk("Open " + text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                        null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // The match is exact and case-sensitive, so "Disable" or " disable" also gives "New
            // backup codes".
            20 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Only the exact text "disable" gives "Turn off 2FA". Any other value,
                    // including null, gives "New backup codes".
                    TextKt.Text_Nvy7gAk(if (text == "disable") "Turn off 2FA" else "New backup codes", null, 0L, 0L,
                        null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Monospace text with 8dp horizontal and 4dp vertical padding.
                    val modifier = SpacerKt.padding_VpY3zN4(companion, 8.0f, 4.0f)
                    TextKt.Text_Nvy7gAk(text, modifier, 0L, 0L, null, SystemFontFamily.Monospace, 0L, null, 0L, 0,
                        false, 0, 0, null, composer, 48, 0, 262012)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        // Every branch, whether it ran or skipped, falls through to this single Unit return.
        return unit
    }
}
