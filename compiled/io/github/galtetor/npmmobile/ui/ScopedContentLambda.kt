/*
 * Supplies the bodies of several scoped composable slots, chosen by variant: bottom navigation
 * items, single-choice segmented buttons, dropdown entries, an error card with retry, a padded
 * settings column and a pair of row action buttons. Each branch casts first, second and third for
 * its own use. p1 is the receiving scope or padding, p2 the composer and p3 the changed bitmask.
 * Each branch either runs its body or calls skipToGroupEnd. Click callbacks are cached in the
 * composer's remembered slots, so the same instance is reused until an input it captures changes.
 */
package io.github.galtetor.npmmobile.ui

import android.content.Context
import android.os.Build
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda0`
import androidx.compose.foundation.layout.`Arrangement$SpacedAligned`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.NavigationBarKt
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.ShapesKt
import androidx.compose.material3.SingleChoiceSegmentedButtonScopeWrapper
import androidx.compose.material3.tokens.ListTokens
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.`GapComposer$$ExternalSyntheticLambda0`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.TestTagKt
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.tracing.Trace
import io.github.galtetor.npmmobile.core.User
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.data.Repository
import io.github.galtetor.npmmobile.ui.components.ComponentsKt
import io.github.galtetor.npmmobile.ui.components.ComponentsTextContent
import io.github.galtetor.npmmobile.ui.dashboard.DashboardActionLambda
import io.github.galtetor.npmmobile.ui.hosts.HostEditorTextContent
import io.github.galtetor.npmmobile.ui.settings.MoreScreensCardContent
import io.github.galtetor.npmmobile.ui.settings.MoreScreensKt
import kotlinx.serialization.internal.`EnumSerializer$$ExternalSyntheticLambda0`
import okhttp3.`Request$Builder`

// Scoped composable bodies; the meaning of the captured values depends on the variant.
class ScopedContentLambda(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val variant: Byte,
) : Function3<Any?, Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val companion = `Modifier$Companion`.`$$INSTANCE`
        // Empty is what rememberedValue returns for a slot never written, so each branch compares
        // against it to build a callback the first time.
        val empty = `Composer$Companion`.Empty
        when (variant.toInt()) {
            0 -> {
                // Bottom navigation tabs
                val tabs = first as List<TopLevel>
                val destination = second as NavDestination
                val controller = third as NavHostController
                val scope = p1 as RowScope
                val composer = p2 as GapComposer
                var changed = p3 as Int
                // When the low bits carry no verdict about the scope, the composer compares it and
                // adds 4 if it changed or 2 if not; an incoming 0 with an equal scope becomes 2.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changed(scope)) 4 else 2
                }
                // The second argument is false only when the masked bits equal 18, which allows a
                // skip; 18 and 0x13 is 18, while 2 and 0x13 is 2, so the body runs.
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    for (level in tabs) {
                        val hierarchy = Trace.getHierarchy(destination)
                        val matches = level.matches
                        // A tab counts as selected when any entry in the destination's hierarchy
                        // satisfies its matches predicate; the loop stops at the first match.
                        var selected = false
                        for (entry in hierarchy) {
                            if (matches(entry)) {
                                selected = true
                                break
                            }
                        }
                        // The test tag is the label with a tab- prefix, so a label X gives tab-X.
                        val modifier = TestTagKt.testTag(companion, "tab-" + level.label)
                        val changedAny = composer.changed(selected) or composer.changedInstance(controller) or
                            composer.changedInstance(level)
                        var onClick = composer.rememberedValue()
                        // The handler is rebuilt on first composition or when the selection,
                        // controller or tab changes; otherwise the cached FlagActionLambda is
                        // reused, so NavigationBarItem sees a stable callback.
                        if (changedAny || onClick === empty) {
                            onClick = FlagActionLambda(selected, controller, level, 0)
                            composer.updateRememberedValue(onClick)
                        }
                        // The icon and label slots come from TopLevelTabContent variants 0 and 1,
                        // and only the scope's bits of changed are forwarded.
                        NavigationBarKt.NavigationBarItem(
                            scope, selected, onClick as Function0<*>,
                            Expect_jvmKt.rememberComposableLambda(-1193073908, TopLevelTabContent(level, 0), composer),
                            modifier,
                            false,
                            Expect_jvmKt.rememberComposableLambda(-1097127153, TopLevelTabContent(level, 1), composer),
                            false, null,
                            composer, (changed and 0xe) or 0x180c00,
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                // Single-choice segmented buttons
                val options = first as List<*>
                val selectedKey = second
                val onSelect = third as Function1<*, *>
                val wrapper = p1 as SingleChoiceSegmentedButtonScopeWrapper
                val composer = p2 as GapComposer
                var changed = p3 as Int
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changed(wrapper)) 4 else 2
                }
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    // Each option is a Pair of key and label; a button is selected when its key
                    // equals selectedKey.
                    options.forEachIndexed { index, option ->
                        val pair = option as Pair<*, *>
                        val key = pair.first
                        val label = pair.second as String
                        val isSelected = key == selectedKey
                        val changedAny = composer.changed(onSelect) or composer.changedInstance(key)
                        var onClick = composer.rememberedValue()
                        // The handler captures onSelect and this option's key and is rebuilt when
                        // either changes.
                        if (changedAny || onClick === empty) {
                            onClick = `EnumSerializer$$ExternalSyntheticLambda0`(onSelect, key, 5)
                            composer.updateRememberedValue(onClick)
                        }
                        val count = options.size
                        val baseShape = ShapesKt.getValue(ListTokens.`Shape$1`, composer) as RoundedCornerShape
                        var shape: Shape = baseShape
                        // Shapes follow position: a lone option keeps the base shape, the first
                        // squares its end corners, the last squares its start corners and middle
                        // ones are rectangles; three options give start-rounded, rectangle,
                        // end-rounded.
                        if (count != 1) {
                            shape = if (index == 0) {
                                val none = ShapeDefaults.CornerNone
                                RoundedCornerShape.`copy$default`(baseShape, null, none, none, null, 9)
                            } else if (index == count - 1) {
                                val none = ShapeDefaults.CornerNone
                                RoundedCornerShape.`copy$default`(baseShape, none, null, null, none, 6)
                            } else {
                                ColorKt.RectangleShape
                            }
                        }
                        // The label slot renders the option text through HostEditorTextContent,
                        // and only the wrapper's bits of changed are passed on.
                        CardKt.SegmentedButton(
                            wrapper, isSelected, onClick as Function0<*>, shape, null, null, null, null, null,
                            Expect_jvmKt.rememberComposableLambda(764224107, HostEditorTextContent(label, 10), composer),
                            composer, changed and 0xe,
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                // Dropdown menu entries
                val items = first as List<*>
                val onSelect = second as Function1<*, *>
                val state = third as MutableState<*>
                val composer = p2 as GapComposer
                val changed = p3 as Int
                // p1 is unused here, so the skip test masks with 0x11 against 16 instead of 0x13
                // against 18.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    for (item in items) {
                        // Each item is a Triple of key, title and subtitle; the title and subtitle
                        // feed the text slot.
                        val triple = item as Triple<*, *, *>
                        val key = triple.first
                        val title = triple.second as String
                        val subtitle = triple.third as String
                        val text = Expect_jvmKt.rememberComposableLambda(
                            1472818595, ComponentsTextContent(title, subtitle, 1), composer,
                        )
                        val changedAny = composer.changed(onSelect) or composer.changedInstance(key)
                        var onClick = composer.rememberedValue()
                        // The handler captures onSelect, the key and state, but is rebuilt only
                        // when onSelect or the key changes.
                        if (changedAny || onClick === empty) {
                            onClick = `GapComposer$$ExternalSyntheticLambda0`(onSelect, key, state, 13)
                            composer.updateRememberedValue(onClick)
                        }
                        AndroidMenu_androidKt.DropdownMenuItem(
                            text, onClick as Function0<*>, null, null, false, null,
                            ExposedDropdownMenuDefaults.ItemContentPadding, composer, 6, 380,
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                // Error card with retry
                val message = first as String
                val repository = second as Repository
                val user = third as User
                val composer = p2 as GapComposer
                val changed = p3 as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The retry handler is recreated only when the repository or user instance
                    // changes, so a new message alone keeps the same callback.
                    val changedAny = composer.changedInstance(repository) or composer.changedInstance(user)
                    var onRetry = composer.rememberedValue()
                    if (changedAny || onRetry === empty) {
                        onRetry = DashboardActionLambda(repository, user, 1)
                        composer.updateRememberedValue(onRetry)
                    }
                    ComponentsKt.ErrorCard(message, null, null, onRetry as Function0<*>, false, composer, 0, 22)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            4 -> {
                // Settings column with form cards
                val builder = first as `Request$Builder`
                val firstState = second as State<*>
                val secondState = third as State<*>
                val padding = p1 as PaddingValues
                val composer = p2 as GapComposer
                var changed = p3 as Int
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changed(padding)) 4 else 2
                }
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    // Content sits inside the incoming padding plus 16 more on every side; the
                    // column spaces its children 12 apart, aligned to the start.
                    val modifier = SpacerKt.padding_3ABfNKs(SpacerKt.padding(companion, padding), 16.0f)
                    val measurePolicy = ColumnKt.columnMeasurePolicy(
                        `Arrangement$SpacedAligned`(12.0f, true, `Arrangement$$ExternalSyntheticLambda0`(0)),
                        `Alignment$Companion`.Start,
                        composer, 6,
                    )
                    // The column's layout node is emitted by hand: gather the key hash,
                    // composition locals and materialized modifier, then create a node on
                    // insertion or reuse the existing one.
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    // The measure policy, locals and key hash are applied before the modifier; the
                    // node stays open until end(true) after the cards.
                    Updater.set_impl(composer, measurePolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, `ComposeUiNode$Companion`.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, `ComposeUiNode$Companion`.SetModifier)
                    ComponentsKt.FormCard(
                        null,
                        Expect_jvmKt.rememberComposableLambda(
                            2081166580, MoreScreensCardContent(builder, firstState, 0), composer,
                        ),
                        composer, 48, 1,
                    )
                    // The second card exists only on API level 31 and above. Each side of the
                    // check opens its own replace group with a distinct key, the lower side an
                    // empty one, so the composer can tell the two layouts apart.
                    if (Build.VERSION.SDK_INT >= 31) {
                        composer.startReplaceGroup(723108302)
                        ComponentsKt.FormCard(
                            null,
                            Expect_jvmKt.rememberComposableLambda(
                                -169113585, MoreScreensCardContent(builder, secondState, 1), composer,
                            ),
                            composer, 48, 1,
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(723248608)
                        composer.end(false)
                    }
                    // Closes the layout node opened by startReusableNode.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Row actions shown while the state holds a value
                val context = first as Context
                val graph = second as AppGraph
                val state = third as MutableState<*>
                val composer = p2 as GapComposer
                val changed = p3 as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The buttons appear only while state holds a non-null String; otherwise an
                    // empty replace group with a different key is emitted.
                    if ((state.value as String?) != null) {
                        composer.startReplaceGroup(-1387557870)
                        val contextChanged = composer.changedInstance(context)
                        var onFirst = composer.rememberedValue()
                        // The first handler captures context and state and is rebuilt when context
                        // changes; the second captures graph and state and is rebuilt when graph
                        // changes.
                        if (contextChanged || onFirst === empty) {
                            onFirst = `EnumSerializer$$ExternalSyntheticLambda0`(context, state, 13)
                            composer.updateRememberedValue(onFirst)
                        }
                        CardKt.IconButton(
                            onFirst as Function0<*>, null, false, null, null, MoreScreensKt.contextActionIcon,
                            composer, 1572864, 62,
                        )
                        val graphChanged = composer.changedInstance(graph)
                        var onSecond = composer.rememberedValue()
                        if (graphChanged || onSecond === empty) {
                            onSecond = CrashReportAction(graph, state, 2)
                            composer.updateRememberedValue(onSecond)
                        }
                        CardKt.IconButton(
                            onSecond as Function0<*>, null, false, null, null, MoreScreensKt.graphActionIcon,
                            composer, 1572864, 62,
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1387314737)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        // Every variant emits its output through the composer, so the result is always Unit.
        return Unit
    }
}
