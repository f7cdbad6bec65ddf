/*
 * Renders one part of the appearance settings as a composable lambda whose body is picked by
 * variant: three radio-style rows for the theme modes, or one switch for dynamic colors. Both
 * paths read state.value during composition to decide what is shown, and they send user input to a
 * callback built around builder. So the display follows state while changes go through builder.
 * Each callback is stored in the composer's remembered slots and rebuilt only when its keys
 * change. invoke must receive a GapComposer and an Int flag mask, because it casts both arguments.
 */
package io.github.galtetor.npmmobile.ui.settings

import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowMeasurePolicy
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.selection.SelectableKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.semantics.Role
import io.github.galtetor.npmmobile.data.ThemeMode
import io.github.galtetor.npmmobile.ui.components.SwitchRow
import kotlin.collections.`AbstractMap$$ExternalSyntheticLambda0`
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3
import kotlinx.serialization.internal.`EnumSerializer$$ExternalSyntheticLambda0`
import okhttp3.Request

// variant 0: one radio row per theme mode; otherwise: the dynamic colors switch
class AppearanceContent(
    val builder: Request.Builder,
    val state: State<*>,
    val variant: Byte
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * The receiver argument is never read. Both branches follow the same shape: check
     * shouldExecute, then either emit content or skip the group. The result is always Unit.
     */
    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        // Composer.Companion.Empty is what rememberedValue returns for a slot that has never been
        // written, so an identity check against it detects the first composition.
        val empty = Composer.Companion.Empty
        when (variant) {
            0.toByte() -> {
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                // Skips the whole radio list only when the composer reports nothing changed.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // Rows appear in this order. Each row is marked selected by comparing
                    // state.value to its theme for equality.
                    for (pair in listOf(
                        Pair(ThemeMode.System, "System default"),
                        Pair(ThemeMode.Light, "Light"),
                        Pair(ThemeMode.Dark, "Dark")
                    )) {
                        val theme = pair.first
                        val label = pair.second
                        val element: FillElement = SizeKt.FillWholeMaxWidth
                        // With exactly one of the three themes held in state.value, exactly one
                        // row matches. If state.value holds anything else, no row is selected.
                        val selected = state.value == theme
                        // Role.RadioButton
                        val role = Role(3)
                        // Both checks go through or so that each keeps its slot. Keying on the
                        // ordinal ties the remembered click handler to this row's theme, so a row
                        // never reuses another theme's callback.
                        val clickChanged = composer.changedInstance(builder) or composer.changed(theme.ordinal)
                        var onClick = composer.rememberedValue()
                        // Worked through: on the first pass for the Light row the slot is Empty,
                        // so a callback for Light is built and stored. On a later pass with the
                        // same builder instance and the same ordinal, both checks are false and
                        // the stored callback is reused.
                        if (clickChanged || onClick === empty) {
                            onClick = `EnumSerializer$$ExternalSyntheticLambda0`(builder, theme, 15.toByte())
                            composer.updateRememberedValue(onClick)
                        }
                        // selectable makes the full-width row the click target with radio-button
                        // semantics. The row then gets 16 horizontal and 4 vertical padding.
                        val modifier: Modifier = SpacerKt.padding_VpY3zN4(
                            SelectableKt.`selectable_oSLSa3U$default`(element, selected, role, onClick as Function0<Unit>),
                            16.0f, 4.0f
                        )
                        val alignment: BiasAlignment.Vertical = Alignment.Companion.CenterVertically
                        // Children run left to right from the start edge and are centred
                        // vertically, so the button and the label line up in the row.
                        val rowPolicy: RowMeasurePolicy = RowKt.rowMeasurePolicy(SpacerKt.Start_2, alignment, composer, 48)
                        val hashCode = composer.compositeKeyHashCode.hashCode()
                        val map: PersistentCompositionLocalHashMap = composer.currentCompositionLocalScope()
                        val materialized: Modifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                        composer.startReusableNode()
                        // inserting is true on first composition, when a fresh LayoutNode is
                        // created. Afterwards the node already in the slot table is reused, and
                        // only its properties are updated below.
                        if (composer.inserting) {
                            composer.createNode(LayoutNode.Constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, rowPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl(composer, map, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        Updater.set_impl(composer, hashCode, ComposeUiNode.Companion.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                        // No click handler is passed, so taps land on the row's selectable and the
                        // button only shows the state.
                        CardKt.RadioButton(state.value == theme, null, false, null, composer, 48)
                        // A fixed 16dp gap separates the button from the label.
                        SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(16.0f))
                        TextKt.Text_Nvy7gAk(label, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                            composer, 0, 0, 262142)
                        // Closes this row's node; each loop pass opens and closes exactly one.
                        composer.end(true)
                    }
                } else {
                    // Skipping leaves the rows emitted on the previous pass in place.
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // state must hold a Boolean in this branch, otherwise the cast throws.
                    val checked = state.value as Boolean
                    // changedInstance compares by identity, so a different builder object counts
                    // as changed even if it is equal, and a new callback is built.
                    val builderChanged = composer.changedInstance(builder)
                    var onCheckedChange = composer.rememberedValue()
                    if (builderChanged || onCheckedChange === empty) {
                        // The callback is rebuilt only when builder is a different instance, so
                        // SwitchRow receives a stable callback across recompositions.
                        onCheckedChange = `AbstractMap$$ExternalSyntheticLambda0`(builder, 1.toByte())
                        composer.updateRememberedValue(onCheckedChange)
                    }
                    // Title and subtitle are fixed strings. checked comes straight from state, so
                    // the switch shows whatever state holds rather than keeping a toggle of its
                    // own.
                    SwitchRow("Dynamic colors", checked, onCheckedChange as Function1<Boolean, Unit>,
                        "Use colors from your wallpaper", false, null, composer, 3078, 48)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        // Both branches end here, whether they emitted content or skipped.
        return Unit
    }
}
