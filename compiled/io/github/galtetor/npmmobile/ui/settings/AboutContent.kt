/*
 * Builds the about screen. Variant 0 lays out a scrolling column of title, version, description
 * and disclaimer texts, then a card, then a footer line. The card's content is a second instance
 * of this class with variant 1, which draws three navigation rows. Those rows' click handlers are
 * remembered and rebuilt only when the context or the signed-in session instance changes. Both
 * variants share the context and session given at construction, and both keep their previous
 * output when the composer allows skipping.
 */
package io.github.galtetor.npmmobile.ui.settings

import android.content.Context
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda0`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnMeasurePolicy
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.TextStyle
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.ui.components.FormCard
import io.github.galtetor.npmmobile.ui.components.NavRow
import io.github.galtetor.npmmobile.ui.login.LoginScreenLambda8
import io.github.galtetor.npmmobile.ui.theme.AppIcons
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3
import kotlinx.serialization.internal.`EnumSerializer$$ExternalSyntheticLambda0`

// variant 0: the about screen body; otherwise: the card with the links
class AboutContent(
    val context: Context,
    val signedIn: SessionState.SignedIn,
    val variant: Byte
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Called as a composable. With variant 0 the receiver is the padding; with any other variant
     * the receiver is ignored.
     */
    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        // The byte comparison sends every value other than 0, including negative bytes, to the
        // link-card branch.
        when (variant) {
            0.toByte() -> {
                // Variant 0 needs a PaddingValues receiver, and any other receiver throws
                // ClassCastException.
                val values = receiver as PaddingValues
                val composer = composerArg as GapComposer
                // This is a var so that the padding's change bits can be filled in below.
                var changed = changedArg as Int
                // If the caller gave no change state for the padding, the composer is asked: 4
                // marks it changed and 2 unchanged. The skip test below reads these bits.
                if ((changed and 6) == 0) {
                    // Worked example: changed = 0 with unchanged padding becomes 2, and 2 and 0x13
                    // is 2, not 18, so the body still runs. With changed = 18 the composer may
                    // skip.
                    changed = changed or (if (composer.changed(values)) 4 else 2)
                }
                // The body runs unless the padding is known unchanged and the composer allows
                // skipping. A skipped call keeps its previous output through skipToGroupEnd.
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    // The incoming padding sits outside the scroll, so those insets stay fixed.
                    // The 16 padding sits inside the scroll, so it moves with the content.
                    val modifier: Modifier = SpacerKt.padding_3ABfNKs(
                        ImageKt.`scroll$default`(
                            SpacerKt.padding(SizeKt.FillWholeMaxSize, values),
                            ImageKt.rememberScrollState(composer),
                            true
                        ),
                        16.0f
                    )
                    // Children are spaced 12 apart and aligned to the start.
                    val policy: ColumnMeasurePolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.SpacedAligned(12.0f, true, `Arrangement$$ExternalSyntheticLambda0`(0.toByte())),
                        Alignment.Companion.Start,
                        composer,
                        6
                    )
                    // These three values describe the column's slot and are written into the node
                    // right after it is started below.
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val map: PersistentCompositionLocalHashMap = composer.currentCompositionLocalScope()
                    val materialized: Modifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                    // The first composition creates the column's layout node, and later passes
                    // reuse the existing one. This node must be closed by the end(true) after the
                    // last child.
                    composer.startReusableNode()
                    // The column opened here becomes the parent of every Text and of the FormCard
                    // emitted until end(true).
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    // The measure policy, the resolved locals and the key hash are set before the
                    // modifier. The modifier was materialized against this composer's locals.
                    Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, map, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    // Typography and colour scheme are consumed from the composer at each use, so
                    // a theme change restyles every text on the next run.
                    val typography = TypographyKt.LocalTypography
                    TextKt.Text_Nvy7gAk("NPM Mobile", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                        (composer.consume(typography) as Typography).headlineSmall, composer, 6, 0, 131070)
                    val colorScheme = ColorSchemeKt.LocalColorScheme
                    // The version line uses the default style in the onSurfaceVariant colour.
                    TextKt.Text_Nvy7gAk("Version 1.0.2 (3)", null,
                        (composer.consume(colorScheme) as ColorScheme).onSurfaceVariant, 0L, null, null, 0L, null, 0L,
                        0, false, 0, 0, null, composer, 0, 0, 262138)
                    TextKt.Text_Nvy7gAk("A native Android client for Nginx Proxy Manager. It talks directly to your NPM server's API; there is no cloud service in between and no analytics.",
                        null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                        (composer.consume(typography) as Typography).bodyMedium, composer, 6, 0, 131070)
                    val bodySmall: TextStyle = (composer.consume(typography) as Typography).bodySmall
                    TextKt.Text_Nvy7gAk("This is an unofficial app, not affiliated with the Nginx Proxy Manager project.",
                        null, (composer.consume(colorScheme) as ColorScheme).onSurfaceVariant, 0L, null, null, 0L,
                        null, 0L, 0, false, 0, 0, bodySmall, composer, 6, 0, 131066)
                    // The card content is this same class with variant 1, which draws the link
                    // rows. The fixed key keeps one lambda instance across recompositions.
                    FormCard(
                        null,
                        Expect_jvmKt.rememberComposableLambda(
                            1123042287,
                            AboutContent(context, signedIn, 1.toByte()),
                            composer
                        ),
                        composer, 48, 1
                    )
                    // The footer repeats the disclaimer styling: bodySmall in onSurfaceVariant.
                    val footerStyle: TextStyle = (composer.consume(typography) as Typography).bodySmall
                    TextKt.Text_Nvy7gAk("Icons: Material Symbols (Apache 2.0). License: MIT.", null,
                        (composer.consume(colorScheme) as ColorScheme).onSurfaceVariant, 0L, null, null, 0L, null, 0L,
                        0, false, 0, 0, footerStyle, composer, 6, 0, 131066)
                    // Closes the column node opened above, so every child call must come before
                    // it.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Variant 1 reads only the composer and the flags; the receiver is never touched.
                val composer = composerArg as GapComposer
                // Worked example: changed = 16 gives changed and 0x11 = 16, so skipping is
                // allowed. With 0 or 17 the body runs, and 17 also sets the force bit.
                val changed = changedArg as Int
                // Uses the same skip rule as the about body, but there is no receiver to compare.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val codeIcon = AppIcons.Code
                    val sourceChanged = composer.changedInstance(context)
                    // Each rememberedValue reads the next slot. The three read-and-update pairs
                    // always run in this fixed order, so each handler lands in the same slot on
                    // every composition.
                    var openSource = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    // Each click handler is remembered. It is rebuilt only on first composition
                    // (Empty) or when context is a different instance, so recomposition hands
                    // NavRow the same callback.
                    if (sourceChanged || openSource === empty) {
                        // This handler is built from the context alone with byte 5, which is why
                        // only the context is compared above.
                        openSource = LoginScreenLambda8(context, 5.toByte())
                        composer.updateRememberedValue(openSource)
                    }
                    // On recomposition the cast sees the instance remembered earlier, so NavRow
                    // gets an unchanged callback unless the context changed.
                    NavRow("Source code", codeIcon, openSource as Function0<Unit>,
                        "github.com/sample-dev/npm-mobile", sourceCodeTrailing,
                        composer, 27654, 0)
                    val languageIcon = AppIcons.Language
                    val websiteChanged = composer.changedInstance(context)
                    var openWebsite = composer.rememberedValue()
                    if (websiteChanged || openWebsite === empty) {
                        // Same remember pattern as the first row, with byte 6.
                        openWebsite = LoginScreenLambda8(context, 6.toByte())
                        composer.updateRememberedValue(openWebsite)
                    }
                    NavRow("Nginx Proxy Manager", languageIcon, openWebsite as Function0<Unit>, "nginxproxymanager.com",
                        npmWebsiteTrailing, composer, 27654, 0)
                    val publicIcon = AppIcons.Public
                    // Uses or rather than || so both changedInstance checks always run. Each one
                    // occupies a slot, and short-circuiting would shift the slots read after it.
                    val webUiChanged = composer.changedInstance(context) or composer.changedInstance(signedIn)
                    var openWebUi = composer.rememberedValue()
                    if (webUiChanged || openWebUi === empty) {
                        // This handler captures both the context and the session, hence both
                        // instance checks. A new session instance, for example with another
                        // server, rebuilds the handler, and the row's trailing text shows that
                        // session's server.
                        openWebUi = `EnumSerializer$$ExternalSyntheticLambda0`(context, signedIn, 12.toByte())
                        composer.updateRememberedValue(openWebUi)
                    }
                    // The trailing text is the signed-in account's server.
                    NavRow("Open the web UI", publicIcon, openWebUi as Function0<Unit>, signedIn.account.server,
                        webUiTrailing, composer, 24582, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        // Both branches return Unit, whether their body ran or was skipped.
        return Unit
    }
}
