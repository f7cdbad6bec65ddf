/*
 * Renders one of three small composables through a single invokable class chosen by `variant`: the
 * bottom navigation bar, a confirm-style text button or a padded status row. Each constructor
 * fills `flag` and `first`…`third` in its own order, and `invoke` casts them back the same way.
 * The navigation-bar variant is the one the shell scaffold passes into its slot. The button
 * variant wraps its two callbacks into one remembered click action and picks error-tinted colors
 * for destructive use. The status row builds its layout node inline and tints its icon by the
 * warning flag.
 */
package io.github.galtetor.npmmobile.ui

import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.NavigationBarKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.ui.audit.AuditLogTextContent
import io.github.galtetor.npmmobile.ui.theme.StatusColors
import kotlinx.serialization.internal.`EnumSerializer$$ExternalSyntheticLambda0`

/**
 * Composable slot content; [variant] selects the bottom navigation bar (0),
 * a text button (1) or an icon-and-text status row (2).
 */
class MainShellSlotContent private constructor(
    val variant: Byte,
    val flag: Boolean,
    val first: Any?,
    val second: Any?,
    val third: Any?,
) : Function2<GapComposer, Int, Unit> {

    /**
     * Status-row variant: `warning` becomes `flag`, with `icon`, `statusColors` and `text` in
     * `first` to `third`.
     */
    constructor(icon: ImageVector, warning: Boolean, statusColors: StatusColors, text: String) :
            this(2, warning, icon, statusColors, text)

    /**
     * Every branch applies the same skip check. When the flags show no change and skipping is
     * allowed, the earlier output is kept.
     */
    override fun invoke(composer: GapComposer, changed: Int) {
        when (variant.toInt()) {
            0 -> {
                val items = first as List<*>
                val destination = second as NavDestination?
                val controller = third as NavHostController
                if (composer.shouldExecute(1 and changed, (changed and 3) != 2)) {
                    // `flag` carries `showBottomBar`. When it is false, nothing is drawn and the
                    // scaffold slot stays empty.
                    if (flag) {
                        composer.startReplaceGroup(313125803)
                        NavigationBarKt.NavigationBar_HsRjFd4(null, 0L, 0L, null,
                                Expect_jvmKt.rememberComposableLambda(-797544605,
                                MainShellNavigationItems(items, destination, controller, 0),
                                composer), composer, 196608)
                        composer.end(false)
                    } else {
                        // The empty replace group still marks the hidden state, so flipping the
                        // flag swaps one group for the other rather than shifting later slots.
                        composer.startReplaceGroup(313761985)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                val onConfirm = first as Function0<*>
                val onDismiss = second as Function0<*>
                val label = third as String
                if (composer.shouldExecute(1 and changed, (changed and 3) != 2)) {
                    // Both callbacks are checked with `changed`, so a new instance of either one
                    // rebuilds the combined click action. Otherwise the remembered action is
                    // reused.
                    val callbacksChanged = composer.changed(onConfirm) or composer.changed(onDismiss)
                    var onClick = composer.rememberedValue()
                    if (callbacksChanged || onClick === Composer.Empty) {
                        onClick = `EnumSerializer$$ExternalSyntheticLambda0`(onConfirm, onDismiss, 4)
                        composer.updateRememberedValue(onClick)
                    }
                    val clickAction = onClick as Function0<*>
                    val colors: ButtonColors
                    // `flag` carries `destructive`. Destructive buttons take their content color
                    // from the theme's error color, and all other colors come from the default
                    // text-button colors.
                    if (flag) {
                        composer.startReplaceGroup(1505618426)
                        val contentPadding = ButtonDefaults.ContentPadding
                        val error = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).error
                        val unspecified = Color.Unspecified
                        val defaults = ButtonDefaults.`getDefaultTextButtonColors$material3`(composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme)
                        // 16L is the packed value of an unspecified color, which falls back to the default.
                        val containerColor = if (unspecified != 16L) unspecified else defaults.containerColor
                        // The error color is used unless it is itself unspecified, in which case
                        // the default content color applies. For example, with a defined error red
                        // the label draws red.
                        val contentColor = if (error == 16L) defaults.contentColor else error
                        val disabledContainerColor = if (unspecified != 16L) unspecified else defaults.disabledContainerColor
                        val disabledContentColor = if (unspecified == 16L) defaults.disabledContentColor else unspecified
                        colors = ButtonColors(containerColor, contentColor, disabledContainerColor, disabledContentColor)
                    } else {
                        composer.startReplaceGroup(1505621100)
                        val contentPadding = ButtonDefaults.ContentPadding
                        colors = ButtonDefaults.`getDefaultTextButtonColors$material3`(composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme)
                    }
                    // Closes whichever replace group the `if`/`else` above opened, so both
                    // branches stay balanced.
                    composer.end(false)
                    CardKt.TextButton(clickAction, null, false, null, colors, null,
                            Expect_jvmKt.rememberComposableLambda(204660317,
                            AuditLogTextContent(label, 3), composer), composer,
                            805306368, 494)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val icon = first as ImageVector
                val statusColors = second as StatusColors
                val text = third as String
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val companion = Modifier.Companion
                    // Status-row variant: a row with 12 dp padding, start arrangement and top
                    // alignment. It holds a 20 dp icon, a 12 dp spacer and the text in the theme's
                    // bodyMedium style.
                    val modifier = SpacerKt.padding_3ABfNKs(companion, 12.0f)
                    val vertical = Alignment.Top
                    val policy = RowKt.rowMeasurePolicy(SpacerKt.Start_2, vertical, composer, 48)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val map = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    // A fresh layout node is created only on first insertion. On later passes the
                    // existing node is reused and only its properties are updated.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    // Measure policy, composition locals and the key hash are set before
                    // `reconcile_impl`, and the modifier is applied last.
                    Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, map, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                    val iconModifier = SizeKt.size_3ABfNKs(companion, 20.0f)
                    val tint: Long
                    // A warning row takes the `warning` color from `StatusColors`. Any other row
                    // uses the theme's `onSecondaryContainer` color.
                    if (flag) {
                        composer.startReplaceGroup(-35077837)
                        composer.end(false)
                        tint = statusColors.warning
                    } else {
                        composer.startReplaceGroup(-35076576)
                        tint = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSecondaryContainer
                        composer.end(false)
                    }
                    IconKt.Icon_ww6aTOc_2(icon, null, iconModifier, tint, composer, 432, 0)
                    SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(12.0f))
                    TextKt.Text_Nvy7gAk(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                            (composer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium, composer, 0,
                            0, 131070)
                    // `end(true)` closes the reusable node opened above. Dropping it would
                    // unbalance the node structure for the rest of the composition.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }

    /**
     * Button variant: `destructive` becomes `flag`, with `onConfirm`, `onDismiss` and `label` in
     * `first` to `third`.
     */
    constructor(onConfirm: Function0<*>, onDismiss: Function0<*>, destructive: Boolean, label: String) :
            this(1, destructive, onConfirm, onDismiss, label)

    /**
     * Navigation-bar variant: `showBottomBar` becomes `flag`, with the item list, current
     * destination and controller in `first` to `third`.
     */
    constructor(showBottomBar: Boolean, items: List<*>, destination: NavDestination?, controller: NavHostController) :
            this(0, showBottomBar, items, destination, controller)
}
