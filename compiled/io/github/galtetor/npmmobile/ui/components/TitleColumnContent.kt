/*
 * Emits a column layout node, aligned to the top and start, that holds a title Text and, when
 * secondary is non-null, a second Text in the theme's bodySmall style and onSurfaceVariant color.
 * invoke works directly against a GapComposer. It checks whether the call may be skipped and
 * builds the measure policy, composite key hash, composition locals and modifier. It then opens a
 * reusable node, creates or reuses the LayoutNode, writes those properties and emits the children
 * before closing the node. The two variants share this sequence and differ only in the arguments
 * given to Text_Nvy7gAk and in where they close the inner replace group.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnMeasurePolicy
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.Text_Nvy7gAk
import androidx.compose.material3.TypographyKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.TextStyle

// Column with a title and an optional secondary line; variant 0 limits both texts to one line.
class TitleColumnContent(
    private val label: String,
    private val secondary: String?,
    private val variant: Byte
) : Function2<Any?, Any?, Any?> {
    /**
     * The node setters are read once here so both branches apply the same node properties.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any {
        val setModifier = ComposeUiNode.Companion.SetModifier
        val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
        val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
        val nodeConstructor = LayoutNode.Constructor
        val companion: Modifier.Companion = Modifier.Companion
        // Only 0 gives the single-line form. Every other variant, including negative ones, takes
        // the else branch.
        when (variant.toInt()) {
            0 -> {
                val composer: GapComposer = composerArg as GapComposer
                // The changed mask arrives boxed as the second argument, so a value that is not an
                // Int throws on this cast.
                val changed: Int = changedArg as Int
                // When the low two bits of changed are 2 (unchanged, not forced), skipToGroupEnd
                // jumps past the node and its children.
                if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
                    // Built on every run of the body from SpacerKt.Top and Alignment.Start, and
                    // written to the node below through setMeasurePolicy.
                    val policy: ColumnMeasurePolicy = ColumnKt.columnMeasurePolicy(
                        SpacerKt.Top,
                        Alignment.Companion.Start,
                        composer,
                        0
                    )
                    // The key hash is read before the node opens, so the node is tagged with the
                    // hash of the position where it is emitted.
                    val keyHash: Int = composer.compositeKeyHashCode.hashCode()
                    // The node receives the composition locals in scope at this point, so it
                    // resolves them as seen from this position.
                    val localMap: PersistentCompositionLocalHashMap =
                        composer.currentCompositionLocalScope()
                    // No modifier is supplied, so the column uses the bare Modifier, materialized
                    // against the current composition.
                    val modifier: Modifier =
                        AbsoluteAlignment.materializeModifier(composer, companion)
                    // Opens the node that end(true) closes. Every path in between must leave its
                    // groups balanced.
                    composer.startReusableNode()
                    // A LayoutNode is created only on first insertion. On recomposition the
                    // existing node is reused.
                    if (composer.inserting) {
                        // createNode builds the new LayoutNode from the constructor that was read
                        // once at the top of invoke.
                        composer.createNode(nodeConstructor)
                    } else {
                        // Points the composer at the node already present, so the setters that
                        // follow update that node.
                        composer.useNode()
                    }
                    // Node properties are written before any child Text is emitted.
                    Updater.set_impl(composer, policy, setMeasurePolicy)
                    Updater.set_impl(composer, localMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    // The modifier is the last property written, after reconcile_impl, so the node
                    // receives it after its measure policy, locals and hash.
                    Updater.set_impl(composer, modifier, setModifier)
                    // The title gets no explicit color or style, unlike the secondary line below.
                    Text_Nvy7gAk(
                        label,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        0L,
                        null,
                        0L,
                        2,
                        false,
                        1,
                        0,
                        null,
                        composer,
                        0,
                        24960,
                        241662
                    )
                    // A null secondary draws nothing but still opens and closes an empty group.
                    val text: String? = secondary
                    // An empty string is non-null, so it still takes this branch and emits an
                    // empty Text.
                    if (text != null) {
                        // The two branches use distinct group keys, so switching between having
                        // and lacking a secondary line replaces the group instead of reusing its
                        // slots.
                        composer.startReplaceGroup(-1737785768)
                        // The secondary line takes bodySmall and onSurfaceVariant from the current
                        // theme.
                        val bodySmall: TextStyle = (composer
                            .consume(TypographyKt.LocalTypography) as Typography)
                            .bodySmall
                        // The color and style are read from LocalColorScheme and LocalTypography
                        // each time the body runs, so a theme change reaches this line on the next
                        // run.
                        Text_Nvy7gAk(
                            text,
                            null,
                            (composer
                                .consume(ColorSchemeKt.LocalColorScheme) as ColorScheme)
                                .onSurfaceVariant,
                            0L,
                            null,
                            null,
                            0L,
                            null,
                            0L,
                            2,
                            false,
                            1,
                            0,
                            bodySmall,
                            composer,
                            0,
                            24960,
                            110586
                        )
                        // This branch closes its replace group inside each arm. The variant 1 path
                        // closes it once after the if/else. Both end exactly one group per start.
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1737616074)
                        composer.end(false)
                    }
                    // Closes the column node started by startReusableNode.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                // Returns Unit to satisfy the untyped Function2 signature. Callers get no other
                // result.
                return Unit
            }

            else -> {
                val composer: GapComposer = composerArg as GapComposer
                val changed: Int = changedArg as Int
                // Same column as variant 0, without the one-line limit on either text.
                if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
                    // Identical to the variant 0 setup, so both forms lay out the same column and
                    // only the Text calls below differ.
                    val policy: ColumnMeasurePolicy = ColumnKt.columnMeasurePolicy(
                        SpacerKt.Top,
                        Alignment.Companion.Start,
                        composer,
                        0
                    )
                    val keyHash: Int = composer.compositeKeyHashCode.hashCode()
                    val localMap: PersistentCompositionLocalHashMap =
                        composer.currentCompositionLocalScope()
                    // Materialized fresh on each run of the body, like the policy, hash and locals
                    // above it.
                    val modifier: Modifier =
                        AbsoluteAlignment.materializeModifier(composer, companion)
                    // Opens the node that the final end(true) closes, as in variant 0.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, setMeasurePolicy)
                    Updater.set_impl(composer, localMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, modifier, setModifier)
                    // This title call differs from the variant 0 title call only in its integer
                    // arguments, so the one-line limit lives in those. The label, style and color
                    // are the same.
                    Text_Nvy7gAk(
                        label,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        0,
                        0,
                        262142
                    )
                    // A non-null secondary adds a second child below the title in the same column.
                    val text: String? = secondary
                    // Each variant uses its own pair of group keys for this test.
                    if (text != null) {
                        composer.startReplaceGroup(1240734144)
                        val bodySmall: TextStyle = (composer
                            .consume(TypographyKt.LocalTypography) as Typography)
                            .bodySmall
                        // Same color and style lookup as in variant 0. Only the integer arguments
                        // and masks change.
                        Text_Nvy7gAk(
                            text,
                            null,
                            (composer
                                .consume(ColorSchemeKt.LocalColorScheme) as ColorScheme)
                                .onSurfaceVariant,
                            0L,
                            null,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            bodySmall,
                            composer,
                            0,
                            0,
                            131066
                        )
                    } else {
                        // Opened with no content. The shared end(false) below closes it.
                        composer.startReplaceGroup(1240835049)
                    }
                    // Closes whichever replace group the if/else opened. Moving it into only one
                    // arm would unbalance the groups.
                    composer.end(false)
                    // Closes the column node.
                    composer.end(true)
                } else {
                    // Skipping leaves the node from the last run in place, with whichever texts it
                    // had.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
