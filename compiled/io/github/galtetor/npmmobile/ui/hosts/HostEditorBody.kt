/*
 * Draws two screens' content from one composable-lambda class: the host editor's scaffold body and
 * the host list's empty state. In the editor form, invoke takes the scaffold's PaddingValues as
 * its receiver argument and picks one of three layouts: a loading box, an error card with retry,
 * or a scrolling column. That column holds the status header, any save error, a read-only banner,
 * the selected tab's content and a bottom spacer. The list form picks between a no-match message
 * for a non-empty search and a per-kind empty message. The fields are typed Any and cast back in
 * invoke, so each must hold what its constructor stored.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda0`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.ui.components.ComponentsKt
import io.github.galtetor.npmmobile.ui.theme.AppIcons
import java.util.Locale

/** Host editor body (variant 0) and the empty state of the host list (variant 1). */
class HostEditorBody : Function3<Any?, Any?, Any?, Any> {
    /**
     * 0 selects the editor body, while 1 and any other value select the empty state.
     */
    val variant: Byte
    // The view model for variant 0, the search query for variant 1.
    val subject: Any
    /**
     * When false, the user can only view: variant 0 shows a read-only banner and variant 1 drops
     * the add hint.
     */
    val actions: Boolean
    // The tab content for variant 0, the shown query for variant 1.
    val content: Any
    // The tab state for variant 0, the host kind for variant 1.
    val selection: Any

    /**
     * The tab content lambda is invoked later with a column scope, the current tab index and the
     * composer.
     */
    constructor(
        vm: HostEditorViewModel,
        actions: Boolean,
        content: ComposableLambdaImpl,
        tab: ParcelableSnapshotMutableIntState
    ) {
        this.variant = 0
        this.subject = vm
        this.actions = actions
        this.content = content
        this.selection = tab
    }

    /**
     * kind chooses the icon and label when the query is empty. shownQuery appears only in the
     * no-match text.
     */
    constructor(query: String, shownQuery: String, kind: HostKind, actions: Boolean) {
        this.variant = 1
        this.subject = query
        this.content = shownQuery
        this.selection = kind
        this.actions = actions
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any {
        val unit = Unit
        val composer = composerArg as GapComposer
        var changed = changedArg as Int
        when (variant.toInt()) {
            0 -> {
                val model = subject as HostEditorViewModel
                val body = content as ComposableLambdaImpl
                val tab = selection as ParcelableSnapshotMutableIntState
                // A receiver that is not PaddingValues throws ClassCastException here.
                val values = scopeArg as PaddingValues
                val start = Alignment.Start
                // If the caller left the padding's change state unknown (bits 1-2 zero), it is
                // checked here: 4 means changed, 2 means same.
                if ((changed and 6) == 0) {
                    // Example: changed = 16 with the padding unchanged becomes 18, which matches
                    // under 0x13 and lets the composer skip. If the padding changed it becomes 20,
                    // and 20 and 0x13 gives 16, so the body runs.
                    changed = changed or (if (composer.changed(values)) 4 else 2)
                }
                // The body runs unless the padding is known unchanged (18 under mask 0x13) and the
                // composer allows skipping.
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    val companion = Modifier.Companion
                    // Loading takes precedence over both the error and the form.
                    if (model.loading) {
                        // The loading box takes the scaffold padding directly, with no extra
                        // inset.
                        composer.startReplaceGroup(1975509166)
                        ComponentsKt.LoadingBox(SpacerKt.padding(companion, values), composer, 0, 0)
                        composer.end(false)
                    } else {
                        val loadError = model.loadError
                        // The node setters and constructor are read once here because both the
                        // error branch and the form branch each build one column node with them.
                        val setModifier = ComposeUiNode.SetModifier
                        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                        val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                        val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                        val nodeConstructor = LayoutNode.Constructor
                        if (loadError != null) {
                            composer.startReplaceGroup(1975511608)
                            // 16dp is added inside the scaffold padding.
                            val modifier = SpacerKt.padding_3ABfNKs(SpacerKt.padding(companion, values), 16.0f)
                            // Children stack from the top and align to the start edge.
                            val measurePolicy = ColumnKt.columnMeasurePolicy(SpacerKt.Top, start, composer, 0)
                            val keyHash = composer.compositeKeyHashCode.hashCode()
                            val localMap = composer.currentCompositionLocalScope()
                            val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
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
                            // Re-read after the null check above. Both reads happen in the same
                            // composition pass.
                            val message = model.loadError!!.message
                            // The retry callback is rebuilt only for a new view model instance.
                            // DeleteOrReloadHost reads the model's fields when clicked, so the
                            // same instance stays current.
                            val invalid = composer.changedInstance(model)
                            var onRetry = composer.rememberedValue()
                            if (invalid || onRetry === Composer.Empty) {
                                // Retry uses variant 1, which sets loading and clears the error
                                // before reloading.
                                onRetry = DeleteOrReloadHost(model, 1.toByte())
                                composer.updateRememberedValue(onRetry)
                            }
                            // The load error's message goes into ErrorCard's first slot with no
                            // detail text. The save error below passes its details in the message
                            // slot instead.
                            ComponentsKt.ErrorCard(message, null, null, onRetry as Function0<Unit>, false, composer, 0,
                                22)
                            // end(true) closes the node group that startReusableNode opened.
                            // end(false) then closes this branch's replace group.
                            composer.end(true)
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(1975516316)
                            // Order matters. Fill, scaffold padding, IME insets, then scroll, then
                            // 16dp padding. Because the padding comes after scroll, it scrolls
                            // with the content and the keyboard never covers the last field.
                            val modifier = SpacerKt.padding_3ABfNKs(
                                ImageKt.`scroll$default`(
                                    SpacerKt.windowInsetsPadding(SpacerKt.padding(SizeKt.FillWholeMaxSize, values),
                                        SpacerKt.imeLambda),
                                    ImageKt.rememberScrollState(composer), true),
                                16.0f)
                            // 12dp between children.
                            val measurePolicy = ColumnKt.columnMeasurePolicy(
                                Arrangement.SpacedAligned(12.0f, true, `Arrangement$$ExternalSyntheticLambda0`(0.toByte())),
                                start, composer, 6)
                            val keyHash = composer.compositeKeyHashCode.hashCode()
                            val localMap = composer.currentCompositionLocalScope()
                            val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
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
                            // The host is read once, so the null check and the header use the same
                            // value.
                            val host = model.host
                            // Each branch opens its own group. Both are closed by the shared
                            // end(false) after the if.
                            if (host == null) {
                                composer.startReplaceGroup(-1211296845)
                            } else {
                                composer.startReplaceGroup(-1211296844)
                                // The status header shows only on the first tab.
                                if (tab.intValue == 0) {
                                    composer.startReplaceGroup(-1167653578)
                                    HostFormsKt.HostStatusHeader(host, composer, 0)
                                } else {
                                    composer.startReplaceGroup(-1837504289)
                                }
                                composer.end(false)
                            }
                            // This single end closes whichever of the two host groups was opened
                            // above.
                            composer.end(false)
                            val saveError = model.saveError
                            // Without a save error an empty group still opens and closes, keeping
                            // the slot layout stable.
                            if (saveError == null) {
                                composer.startReplaceGroup(-1211220306)
                                composer.end(false)
                            } else {
                                composer.startReplaceGroup(-1211220305)
                                // A save error shows its details and has no retry action.
                                ComponentsKt.ErrorCard(saveError.message, null, saveError.details, null, false,
                                    composer, 0, 26)
                                composer.end(false)
                            }
                            // actions false means the user has view-only access.
                            if (!actions) {
                                composer.startReplaceGroup(1900593769)
                                // Locale.ROOT keeps the lowercasing independent of the device
                                // language.
                                val kindLabel = HostFormsKt.label(model.kind).lowercase(Locale.ROOT)
                                ComponentsKt.InfoBanner("Your NPM user can view but not change " + kindLabel + ".",
                                    null, AppIcons.Lock, false, composer, 0, 10)
                            } else {
                                composer.startReplaceGroup(-1211034398)
                            }
                            composer.end(false)
                            // The tab index is passed so the body draws only the selected tab.
                            // Flag 6 marks the column scope as static.
                            body.invoke(ColumnScopeInstance, tab.intValue, composer, 6)
                            // Leaves 48dp of empty space after the last item.
                            SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 48.0f))
                            // The first end closes the column node and the second closes the form
                            // branch's replace group.
                            composer.end(true)
                            composer.end(false)
                        }
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val query = subject as String
                val shownQuery = content as String
                val kind = selection as HostKind
                // This form ignores scopeArg, so no receiver bits are worked out before the skip
                // check, unlike the editor form.
                if (composer.shouldExecute(1 and changed, (changed and 0x11) != 16)) {
                    // Any non-empty query, even spaces, shows the no-match state. It quotes
                    // shownQuery rather than query.
                    if (query.length > 0) {
                        composer.startReplaceGroup(1600613050)
                        ComponentsKt.EmptyState(AppIcons.Search, "No matches", null,
                            "Nothing matches \"" + shownQuery + "\".", composer, 48, 20)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1600754007)
                        // Both the icon and the label come from the kind, so each host kind gets
                        // its own empty message.
                        val vector = HostFormsKt.icon(kind)
                        val kindLabel = HostFormsKt.label(kind).lowercase(Locale.ROOT)
                        // Example: a lowercased label of "hosts" gives the title "No hosts yet".
                        // Passing null when actions is false leaves out the add hint.
                        ComponentsKt.EmptyState(vector, "No " + kindLabel + " yet", null,
                            if (actions) "Tap + to add one." else null, composer, 0, 20)
                        composer.end(false)
                    }
                } else {
                    // Skipping keeps the empty state drawn last time until the query, kind or
                    // actions flag change.
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
