/*
 * Renders one of three composables through a single invokable class, selected by the byte tag
 * `variant`. The shell variant (0) shows a network-permission prompt and a scaffold that hosts the
 * bottom-bar slot and the route body. The title variant (1) swaps between a focused search field
 * and a plain title. The domain-names variant (2) forwards to `DomainNamesField`. Each secondary
 * constructor packs its arguments into `first`…`fifth` and `flag` in its own order, and `invoke`
 * casts them back by that same order, so reordering a constructor means changing the matching cast
 * block.
 */
package io.github.galtetor.npmmobile.ui

import androidx.compose.foundation.layout.FixedIntInsets
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColorsKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusTraversalKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.TestTagKt
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.ui.components.DomainNamesField
import io.github.galtetor.npmmobile.ui.hosts.HostEditorTextContent
import io.github.galtetor.npmmobile.ui.theme.ThemeValueContent

/**
 * Composable content shared by several call sites; [variant] selects the signed-in shell (0),
 * the searchable title (1) or the domain names field (2).
 */
class MainShellContent private constructor(
    val variant: Byte,
    val first: Any?,
    val second: Any?,
    val flag: Boolean,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
) : Function2<GapComposer, Int, Unit> {

    /**
     * Shell variant: `signedIn` goes to `first`, `graph` to `second`, `showBottomBar` to `flag`,
     * `items` to `third`, `destination` to `fourth` and `controller` to `fifth`.
     */
    constructor(
        signedIn: SessionState.SignedIn,
        graph: AppGraph,
        showBottomBar: Boolean,
        items: List<*>,
        destination: NavDestination?,
        controller: NavHostController,
    ) : this(0, signedIn, graph, showBottomBar, items, destination, controller)

    /**
     * Branches on `variant`, so any value other than 0 or 1 falls through to the domain-names
     * branch.
     */
    override fun invoke(composer: GapComposer, changed: Int) {
        when (variant.toInt()) {
            0 -> {
                val signedIn = first as SessionState.SignedIn
                val graph = second as AppGraph
                val items = third as List<*>
                val destination = fourth as NavDestination?
                val controller = fifth as NavHostController
                // When the change flags report no change and the composer is allowed to skip, the
                // previous output is kept through `skipToGroupEnd` instead of being rebuilt.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val address = signedIn.account.address
                    // The remembered request action is rebuilt only when a different `graph`
                    // instance arrives or nothing has been stored yet. Otherwise the same object
                    // is reused across recompositions.
                    val changedInstance = composer.changedInstance(graph)
                    var onRequest = composer.rememberedValue()
                    if (changedInstance || onRequest === Composer.Empty) {
                        onRequest = SessionOrRefreshAction(graph, 1)
                        composer.updateRememberedValue(onRequest)
                    }
                    // The prompt is composed before the scaffold on every pass that executes,
                    // keyed to the signed-in account's address.
                    @Suppress("UNCHECKED_CAST")
                    LocalNetworkPermissionPrompt(address, onRequest as () -> Unit, composer, 0)
                    val insets = FixedIntInsets()
                    // Both slot lambdas go through `rememberComposableLambda`, which keeps their
                    // identity stable across recompositions. One slot draws the navigation bar
                    // from `flag`, `items`, `destination` and `controller`. The other renders
                    // `MainShellBodyContent` for the controller.
                    CardKt.Scaffold_TvnljyQ(null, null,
                            Expect_jvmKt.rememberComposableLambda(65607841,
                            MainShellSlotContent(flag, items, destination, controller), composer),
                            null, null, 0, 0L, 0L, insets,
                            Expect_jvmKt.rememberComposableLambda(-49531669,
                            MainShellBodyContent(controller, 0), composer), composer,
                            805306752, 251)
                } else {
                    // Skipping leaves the prompt and scaffold exactly as last composed.
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                // Title variant: `first` is the focus requester, `second` the query, `third` the
                // change callback, `fourth` the title and `fifth` the placeholder. `flag` is the
                // searching state.
                val requester = first as FocusRequester
                val query = second as String
                @Suppress("UNCHECKED_CAST")
                val onQueryChange = third as Function1<String, Unit>
                val title = fourth as String
                val placeholder = fifth as String
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Each branch sits in its own replace group, so toggling searching discards
                    // one subtree and builds the other instead of reusing slots.
                    if (flag) {
                        composer.startReplaceGroup(-1643739360)
                        val transparent = Color.Transparent
                        val unspecified = Color.Unspecified
                        // Container and indicator are transparent; every other color keeps its default.
                        val colors = TabRowDefaults.`defaultTextFieldColors$material3`(
                                composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme,
                                composer.consume(TextSelectionColorsKt.LocalTextSelectionColors) as TextSelectionColors)
                                .copy_ejIjP34(unspecified, unspecified, unspecified, unspecified, transparent, transparent,
                                unspecified, unspecified, unspecified, unspecified, null, transparent, transparent,
                                unspecified, unspecified, unspecified, unspecified, unspecified,
                                unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified,
                                unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified,
                                unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified,
                                unspecified, unspecified, unspecified, unspecified)
                        val options = KeyboardOptions(null, 0, 3, 119)
                        // The search field fills the maximum width and is attached to `requester`.
                        // It carries the test tag "search" for lookup in UI tests. Its two lambda
                        // slots are built from the placeholder text and from the query with its
                        // change callback.
                        CardKt.TextField(query, onQueryChange,
                                TestTagKt.testTag(FocusTraversalKt.focusRequester(SizeKt.FillWholeMaxWidth,
                                requester), "search"), false, null,
                                Expect_jvmKt.rememberComposableLambda(1690226740,
                                HostEditorTextContent(placeholder, 11), composer),
                                Expect_jvmKt.rememberComposableLambda(1154312690,
                                ThemeValueContent(query, onQueryChange, 3), composer), null,
                                options, null, true, 0, 0, null, colors, composer, 817889280)
                        // The effect block is stored once and never rebuilt, even if a different
                        // requester is passed later.
                        var focusEffect = composer.rememberedValue()
                        if (focusEffect === Composer.Empty) {
                            focusEffect = LocalNetworkAccessNeeded(requester, null, 3)
                            composer.updateRememberedValue(focusEffect)
                        }
                        // Keyed on `Unit`, the effect starts once when the search branch enters
                        // composition and is cancelled when searching turns off. It starts again
                        // on the next switch back.
                        Updater.LaunchedEffect(composer, Unit, focusEffect as Function2<*, *, *>)
                        composer.end(false)
                    } else {
                        // When not searching, only the title text is shown. The field, its colors
                        // and its effect leave composition.
                        composer.startReplaceGroup(-1642756567)
                        TextKt.Text_Nvy7gAk(title, null, 0L, 0L, null, null, 0L, null, 0L, 2, false, 1, 0, null,
                                composer, 0, 24960, 241662)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Domain-names variant: `first` holds the change callback, `second` the modifier,
                // `third` the domain list, `fourth` the label and `fifth` the hint.
                @Suppress("UNCHECKED_CAST")
                val domains = third as List<String>
                @Suppress("UNCHECKED_CAST")
                val onDomainsChange = first as Function1<List<String>, Unit>
                val modifier = second as Modifier
                val label = fourth as String
                val hint = fifth as String
                // The flags handed to `DomainNamesField` are derived from a fixed value here, not
                // from the `changed` argument of `invoke`.
                val updateChangedFlags = Updater.updateChangedFlags(385)
                DomainNamesField(domains, onDomainsChange, modifier, label, hint, flag, composer, updateChangedFlags)
            }
        }
    }

    /**
     * Domain-names variant: `onDomainsChange` goes to `first`, `modifier` to `second`, `enabled`
     * to `flag`, `domains` to `third`, `label` to `fourth` and `hint` to `fifth`.
     */
    constructor(
        domains: List<String>,
        onDomainsChange: Function1<List<String>, Unit>,
        modifier: Modifier,
        label: String,
        hint: String,
        enabled: Boolean,
        changedFlags: Int,
    ) : this(2, onDomainsChange, modifier, enabled, domains, label, hint)

    /**
     * Title variant: `searching` becomes `flag`, and the requester, query, callback, title and
     * placeholder fill `first` through `fifth` in that order.
     */
    constructor(
        searching: Boolean,
        requester: FocusRequester,
        query: String,
        onQueryChange: Function1<String, Unit>,
        title: String,
        placeholder: String,
    ) : this(1, requester, query, searching, onQueryChange, title, placeholder)
}
