/*
 * Runs, behind one three-argument function, many small bodies used across the app: composable
 * content for the navigation shell, access lists, certificates, host editors and the update
 * banner; text selection callbacks and modifiers; a minimum-height measure block; a route-argument
 * builder; and lock and semaphore release callbacks. The variant byte is fixed at construction and
 * picks the body, while captured supplies the one object that body works on, so each creator must
 * pair the two correctly. Composable variants get the composer as the second argument and the
 * changed flags as the third. They skip their body when those flags allow it, remember callbacks
 * keyed to the captured object, and emit layout nodes by hand with balanced start and end calls.
 * The Let's Encrypt form variant builds another instance with variant 9 to draw its reachability
 * map, so the two must agree on the map's key and value types.
 */
package io.github.galtetor.npmmobile.ui

import androidx.collection.ObjectListOutline0
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda0`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.pager.PagerDefaultsLambda0
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.foundation.text.HandleState
import androidx.compose.foundation.text.LongPressTextDragObserverLambda0
import androidx.compose.foundation.text.input.internal.CoreTextFieldSemanticsModifierNode
import androidx.compose.foundation.text.selection.SelectionAdjustment
import androidx.compose.foundation.text.selection.SelectionManager
import androidx.compose.foundation.text.selection.SelectionManager_androidLambda4
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.material3.BadgeLambda2
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.RecomposerLambda6
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.text.TextRangeKt
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.ConstraintsKt
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.navigation.CollectionNavType
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.NavigatorLambda1
import androidx.navigation.compose.NavHostKt
import androidx.navigation.serialization.RouteBuilder

import io.github.galtetor.npmmobile.core.AccessList
import io.github.galtetor.npmmobile.core.Certificate
import io.github.galtetor.npmmobile.core.NpmDates
import io.github.galtetor.npmmobile.core.VersionCheck
import io.github.galtetor.npmmobile.ui.access.AccessListEditorViewModel
import io.github.galtetor.npmmobile.ui.access.AccessListScreensLambda17
import io.github.galtetor.npmmobile.ui.certificates.CertificateScreensKt
import io.github.galtetor.npmmobile.ui.certificates.CertificateScreensLambda29
import io.github.galtetor.npmmobile.ui.certificates.NewLetsEncryptViewModel
import io.github.galtetor.npmmobile.ui.certificates.PickedFile
import io.github.galtetor.npmmobile.ui.components.ComponentsKt
import io.github.galtetor.npmmobile.ui.hosts.HostEditorKtLambda21
import io.github.galtetor.npmmobile.ui.hosts.HostEditorsKtLambda12
import io.github.galtetor.npmmobile.ui.hosts.HostEditorsKtLambda16
import io.github.galtetor.npmmobile.ui.hosts.HostEditorsKtLambda24
import io.github.galtetor.npmmobile.ui.hosts.HostFormsKt
import io.github.galtetor.npmmobile.ui.hosts.HostFormsKtLambda2
import io.github.galtetor.npmmobile.ui.hosts.ProxyHostEditorViewModel
import io.github.galtetor.npmmobile.ui.hosts.RedirectionEditorViewModel
import io.github.galtetor.npmmobile.ui.hosts.SslForm
import io.github.galtetor.npmmobile.ui.hosts.StreamEditorViewModel
import io.github.galtetor.npmmobile.ui.theme.AppIcons
import io.github.galtetor.npmmobile.ui.theme.StatusColors
import io.github.galtetor.npmmobile.ui.theme.ThemeKt

import kotlin.collections.`AbstractMap$$ExternalSyntheticLambda0`
import kotlin.collections.EmptyMap

import kotlinx.coroutines.sync.MutexImpl
import kotlinx.coroutines.sync.MutexImpl.CancellableContinuationWithOwner
import kotlinx.coroutines.sync.SemaphoreAndMutexImpl

import okhttp3.Dispatcher

/** Shared body of several composable and callback lambdas; [variant] picks which one runs on [captured]. */
class MainShellLambda10(val captured: Any?, val variant: Byte) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Builds the mutex variant, 22, from the mutex alone. The owner argument is not kept, so when
     * variant 22 runs it clears the owner field on the mutex itself.
     */
    constructor(mutex: MutexImpl, owner: CancellableContinuationWithOwner) : this(mutex, 22.toByte())

    /**
     * The arguments mean different things per variant. In the composable bodies p2 is the
     * composer, p3 the changed-flags Int, and p1 either the lambda's own parameter or unused. The
     * other variants take pointer events, text offsets, measure arguments or a throwable. Most
     * bodies return Unit; the exceptions return a Boolean, a Modifier, a measure result or null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // These node setters and the node constructor are read once here and then used by every
        // variant below that emits a row or column node by hand.
        val setModifier = ComposeUiNode.SetModifier
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        val setResolvedCompositionLocals = ComposeUiNode.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
        val constructor = LayoutNode.Constructor
        // Composer.Empty is what rememberedValue returns for a slot that was never written. Each
        // remember block below compares against it to know when it must build its value for the
        // first time.
        val policy = Composer.Empty
        // variant must match the type held in captured, because each case casts it directly and
        // any mismatch throws ClassCastException.
        return when (variant.toInt()) {
            // Root content of the shell, where p1 is the scaffold's padding. The nav-graph builder
            // is remembered and rebuilt only when a different controller instance arrives, so
            // ordinary recompositions hand NavHost the same builder object.
            0 -> {
                val navController = captured as NavHostController
                val padding = p1 as PaddingValues
                val composer = p2 as GapComposer
                var dirty = p3 as Int
                // Bits 1 and 2 of dirty describe the padding argument. When both are zero the
                // caller did not know whether it changed, so the composer is asked: 4 marks it as
                // changed and 2 as unchanged.
                if (dirty and 0x6 == 0) dirty = dirty or (if (composer.changed(padding)) 4 else 2)
                // Worked case: unchanged padding gives bit value 2, and if the caller also set
                // 0x10, then dirty and 0x13 equals 0x12 and the body may be skipped. Changed
                // padding sets 4 instead, the masked value becomes 0x10, and the body must run.
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x13 != 0x12)) {
                    // The padding is applied and the same insets are then consumed, so inset-aware
                    // screens inside the host do not add that space a second time.
                    val modifier = SpacerKt.consumeWindowInsets(SpacerKt.padding(Modifier.Companion, padding), padding)
                    val changedInstance = composer.changedInstance(navController)
                    var builder = composer.rememberedValue()
                    if (changedInstance || builder === policy) {
                        builder = MainShellLambda0(navController, 1.toByte())
                        composer.updateRememberedValue(builder)
                    }
                    // DashboardRoute is the start destination, and the remembered builder supplies
                    // the graph.
                    NavHostKt.NavHost(navController, DashboardRoute, modifier, null, null, null, null, null, null, null, null,
                        builder as Function1<Any?, Unit>, composer, 48)
                } else composer.skipToGroupEnd()
                Unit
            }

            // Drag-start callback. The down event's position starts a selection with
            // SelectionAdjustment.None, so the start is not snapped to word or paragraph bounds.
            1 -> {
                val onDown = captured as LongPressTextDragObserverLambda0
                val change = p2 as PointerInputChange
                onDown.target.onStart_3MmeM6k(change.position, SelectionAdjustment.None)
                Unit
            }

            // Offset-change callback that returns true only when it pushed a new value to the
            // field.
            2 -> {
                val state = captured as CoreTextFieldSemanticsModifierNode
                var startOffset = p1 as Int
                var endOffset = p2 as Int
                val isStartHandle = p3 as Boolean
                // When the flag in p3 is false, both offsets are first mapped from transformed
                // positions back to positions in the original text through the field's offset
                // mapping.
                if (!isStartHandle) startOffset = state.offsetMapping.transformedToOriginal(startOffset)
                if (!isStartHandle) endOffset = state.offsetMapping.transformedToOriginal(endOffset)
                // A disabled field returns false without touching any state, and so does a range
                // equal to the current selection.
                if (!state.enabled) false else {
                    val oldSelection = state.value.selection
                    if (startOffset == oldSelection.start && endOffset == oldSelection.end) { false } else {
                        // The range is checked against the original text. With a text of length 5,
                        // the range (2, 7) fails because its larger end is over 5, and (-1, 3)
                        // fails on its smaller end. In both cases the toolbar and handles are
                        // hidden and false is returned.
                        if (Math.min(startOffset, endOffset) < 0 || Math.max(startOffset, endOffset) > state.value.annotatedString.text.length) {
                            // out of range: cancel the drag
                            state.manager.updateFloatingToolbar(false)
                            state.manager.setHandleState(HandleState.None)
                            false
                        } else {
                            // With the flag false and a non-empty range, selection mode is
                            // entered. A collapsed range, or a true flag, instead hides the
                            // toolbar and handles.
                            if (!isStartHandle && startOffset != endOffset) { state.manager.`enterSelectionMode$foundation`(true) }
                            else { state.manager.updateFloatingToolbar(false); state.manager.setHandleState(HandleState.None) }
                            // In both branches the new range is then sent through onValueChange
                            // with the text unchanged and a null composition, and true is
                            // returned.
                            state.state.onValueChange.invoke(TextFieldValue(state.value.annotatedString, TextRangeKt.TextRange(startOffset, endOffset), null))
                            true
                        }
                    }
                }
            }

            // Modifier factory for a selection manager. It runs inside its own replace group,
            // which end(false) closes before the result is returned. The size state starts at
            // IntSize(0) and is remembered only once for this call site.
            3 -> {
                val selectionManager = captured as SelectionManager
                val appliedModifier = p1 as Modifier
                val composer = p2 as GapComposer
                composer.startReplaceGroup(-1914520728)
                val density = composer.consume(CompositionLocalsKt.LocalDensity) as Density
                var magnifierSize = composer.rememberedValue()
                if (magnifierSize === policy) {
                    magnifierSize = Updater.`mutableStateOf$default`(IntSize(0L))
                    composer.updateRememberedValue(magnifierSize)
                }
                // The center provider is rebuilt when the manager instance changes, and the size
                // callback when density changes. Both are handed the same size state object.
                val managerChanged = composer.changedInstance(selectionManager)
                var sourceCenter = composer.rememberedValue()
                if (managerChanged || sourceCenter === policy) {
                    sourceCenter = RecomposerLambda6(selectionManager, magnifierSize, 13.toByte())
                    composer.updateRememberedValue(sourceCenter)
                }
                val densityChanged = composer.changed(density)
                var onSizeChanged = composer.rememberedValue()
                if (densityChanged || onSizeChanged === policy) {
                    onSizeChanged = SelectionManager_androidLambda4(density, magnifierSize, 0.toByte())
                    composer.updateRememberedValue(onSizeChanged)
                }
                // Both callbacks go into a composed modifier chained onto the incoming one. That
                // modifier is this variant's return value.
                val result = AbsoluteAlignment.`composed$default`(appliedModifier,
                    PagerDefaultsLambda0(sourceCenter as Function0<*>, onSizeChanged as Function1<*, *>, 3.toByte()))
                composer.end(false)
                result
            }

            // Same construction as the previous variant, but for a text field's selection manager,
            // with its own group key and different selector bytes for the two callbacks.
            4 -> {
                val fieldSelectionManager = captured as TextFieldSelectionManager
                val modifier = p1 as Modifier
                val composer = p2 as GapComposer
                composer.startReplaceGroup(1980580247)
                val density = composer.consume(CompositionLocalsKt.LocalDensity) as Density
                var selectionSize = composer.rememberedValue()
                if (selectionSize === policy) {
                    selectionSize = Updater.`mutableStateOf$default`(IntSize(0L))
                    composer.updateRememberedValue(selectionSize)
                }
                val managerChanged = composer.changedInstance(fieldSelectionManager)
                var sourceCenter = composer.rememberedValue()
                if (managerChanged || sourceCenter === policy) {
                    sourceCenter = RecomposerLambda6(fieldSelectionManager, selectionSize, 15.toByte())
                    composer.updateRememberedValue(sourceCenter)
                }
                val densityChanged = composer.changed(density)
                var onSizeChanged = composer.rememberedValue()
                if (densityChanged || onSizeChanged === policy) {
                    onSizeChanged = SelectionManager_androidLambda4(density, selectionSize, 2.toByte())
                    composer.updateRememberedValue(onSizeChanged)
                }
                val result = AbsoluteAlignment.`composed$default`(modifier,
                    PagerDefaultsLambda0(sourceCenter as Function0<*>, onSizeChanged as Function1<*, *>, 3.toByte()))
                composer.end(false)
                result
            }

            // Measure block. The captured function supplies the minimum height as a Dp, with NaN
            // meaning no minimum.
            5 -> {
                val getMinHeight = captured as Function0<*>
                val measureScope = p1 as MeasureScope
                val measurable = p2 as Measurable
                val constraints = p3 as Constraints
                val minHeight = (getMinHeight.invoke() as Dp).value
                // The minimum is converted to pixels, or 0 when NaN, and then clamped into the
                // incoming height bounds. At density 2, 48dp becomes 96px. With heights allowed
                // from 0 to 200 this stays 96; with a maximum of 80 it becomes 80.
                val constrainedHeight = ConstraintsKt.constrainHeight_K40F9xA(
                    if (!Dp.equals_impl0(minHeight, Float.NaN)) measureScope.roundToPx_0680j_4(minHeight) else 0, constraints.value)
                // Mask 11 marks minWidth, maxWidth and maxHeight as defaults, so only the minimum
                // height of the constraints is replaced before the child is measured.
                val placeable = measurable.measure_BRTryo0(Constraints.`copy_Zbe2FdA$default`(constraints.value, 0, 0, constrainedHeight, 0, 11))
                // The layout reports the child's measured size, so a child taller than the minimum
                // keeps its own height.
                measureScope.layout(placeable.width, placeable.height, EmptyMap, BadgeLambda2(placeable, 11.toByte()))
            }

            // Route-argument callback for a single argument: p1 is its index, p2 its name and p3
            // its nav type. Collection types, and arguments whose element the descriptor marks
            // optional, become query parameters; every other argument becomes a path segment.
            6 -> {
                val navArguments = captured as Dispatcher
                val index = p1 as Int
                val key = p2 as String
                val type = p3 as NavType<*>
                val ordinal = (if (type is CollectionNavType<*> || (navArguments.executorServiceOrNull as kotlinx.serialization.KSerializer<*>).descriptor.isElementOptional(index)) RouteBuilder.ParamType.QUERY else RouteBuilder.ParamType.PATH).ordinal
                // Ordinal 0 is PATH: "/{key}" is appended to the stored path, so with key id the
                // path /user becomes /user/{id}. Ordinal 1 is QUERY: the key is added with the
                // placeholder {key}. Any other ordinal reaches the last branch, which returns
                // null.
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        navArguments.addQuery(key, "{$key}")
                        Unit
                    } else {
                        `Arrangement$$ExternalSyntheticLambda0`.`m$1`()
                        null
                    }
                } else {
                    navArguments.runningAsyncCalls = (navArguments.runningAsyncCalls as String) + "/" + "{$key}"
                    Unit
                }
            }

            // Access-list option switches. Each callback is remembered against the view-model
            // instance, so a new view model gets fresh callbacks, while an unchanged one keeps the
            // same lambda objects across recompositions.
            7 -> {
                val viewModel = captured as AccessListEditorViewModel
                val composer = p2 as GapComposer
                val dirty = p3 as Int
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x11 != 0x10)) {
                    val satisfyAny = viewModel.satisfyAny
                    val satisfyAnyChanged = composer.changedInstance(viewModel)
                    var onSatisfyAny = composer.rememberedValue()
                    if (satisfyAnyChanged || onSatisfyAny === policy) {
                        onSatisfyAny = AccessListScreensLambda17(viewModel, 1.toByte())
                        composer.updateRememberedValue(onSatisfyAny)
                    }
                    // The subtitle is chosen from the current satisfyAny value, so it changes
                    // whenever the switch changes.
                    ComponentsKt.SwitchRow("Satisfy any", satisfyAny, onSatisfyAny as (Boolean) -> Unit,
                        if (viewModel.satisfyAny) "A valid login OR an allowed IP is enough" else "Requires a valid login AND an allowed IP",
                        false, null, composer, 6, 48)
                    val passAuth = viewModel.passAuth
                    val passAuthChanged = composer.changedInstance(viewModel)
                    var onPassAuth = composer.rememberedValue()
                    if (passAuthChanged || onPassAuth === policy) {
                        onPassAuth = AccessListScreensLambda17(viewModel, 2.toByte())
                        composer.updateRememberedValue(onPassAuth)
                    }
                    ComponentsKt.SwitchRow("Pass auth to host", passAuth, onPassAuth as (Boolean) -> Unit,
                        "Forward the Authorization header to the upstream service", false, null, composer, 3078, 48)
                } else composer.skipToGroupEnd()
                Unit
            }

            // Summary card for one access list: a padded row holding an icon and a weighted
            // column. The column holds the list's name, a counts line and a row of tags.
            8 -> {
                val accessList = captured as AccessList
                val composer = p2 as GapComposer
                val dirty = p3 as Int
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x11 != 0x10)) {
                    val rowPolicy = RowKt.rowMeasurePolicy(SpacerKt.Start_2, Alignment.CenterVertically, composer, 48)
                    val rowHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val rowModifier = AbsoluteAlignment.materializeModifier(composer, SpacerKt.padding_3ABfNKs(Modifier.Companion, 16.0f))
                    // Each hand-emitted node follows the same order. Start a reusable node, create
                    // it when inserting or reuse the existing one, then set the measure policy,
                    // composition locals, key hash and modifier. Its matching end(true) comes
                    // after all of its children.
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(constructor) else composer.useNode()
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowLocals, setResolvedCompositionLocals)
                    Updater.set_impl(composer, rowHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, rowModifier, setModifier)
                    // The icon is tinted with the theme's tertiary color.
                    IconKt.Icon_ww6aTOc_2(AppIcons.AccessList, null, null,
                        (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).tertiary, composer, 48, 4)
                    SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(16.0f))
                    val columnPolicy = ColumnKt.columnMeasurePolicy(SpacerKt.Top, Alignment.Start, composer, 0)
                    val columnHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    // Weight 1 with fill lets the column take all the row width left over after
                    // the icon and the 16dp spacer.
                    val columnModifier = AbsoluteAlignment.materializeModifier(composer, LayoutWeightElement(1.0f, true))
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(constructor) else composer.useNode()
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, columnLocals, setResolvedCompositionLocals)
                    ObjectListOutline0.m(columnHash, composer, setCompositeKeyHash, composer)
                    Updater.set_impl(composer, columnModifier, setModifier)
                    TextKt.Text_Nvy7gAk(accessList.name, null, 0L, 0L, null, null, 0L, null, 0L, 2, false, 1, 0,
                        (composer.consume(TypographyKt.LocalTypography) as Typography).titleMedium, composer, 0, 24960, 110590)
                    // The counts come from the item list, the client list and proxyHostCount. Each
                    // is passed to Format.plural with a singular noun, and the parts are joined by
                    // middle dots.
                    val summary = Format.plural(accessList.items.size, "user") + " \u00b7 " +
                        Format.plural(accessList.clients.size, "rule") + " \u00b7 used by " +
                        Format.plural(accessList.proxyHostCount, "host")
                    val bodyMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium
                    TextKt.Text_Nvy7gAk(summary, null, (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant,
                        0L, null, null, 0L, null, 0L, 0, false, 0, 0, bodyMedium, composer, 0, 0, 131066)
                    // Mask 13 leaves start, end and bottom at their defaults, so only the 6dp top
                    // padding is set.
                    val tagsModifier = SpacerKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, 6.0f, 0.0f, 0.0f, 13)
                    // Tags are spaced 6dp apart horizontally and aligned to the top of the row.
                    val tagsPolicy = RowKt.rowMeasurePolicy(Arrangement.SpacedAligned(6.0f, true, `Arrangement$$ExternalSyntheticLambda0`(0.toByte())),
                        Alignment.Top, composer, 6)
                    val tagsHash = composer.compositeKeyHashCode.hashCode()
                    val tagsLocals = composer.currentCompositionLocalScope()
                    val tagsMaterialized = AbsoluteAlignment.materializeModifier(composer, tagsModifier)
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(constructor) else composer.useNode()
                    Updater.set_impl(composer, tagsPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, tagsLocals, setResolvedCompositionLocals)
                    ObjectListOutline0.m(tagsHash, composer, setCompositeKeyHash, composer)
                    Updater.set_impl(composer, tagsMaterialized, setModifier)
                    // A tag for the satisfy mode is always shown; the pass-auth tag is added only
                    // when passAuth is true. The two branches open replace groups with different
                    // keys so the composer can tell the two layouts apart, and the single
                    // end(false) closes whichever one was opened.
                    ComponentsKt.Tag_eopBjH0(if (accessList.satisfyAny) "Satisfy any" else "Satisfy all", 0L, 0L, null, composer, 0, 14)
                    if (accessList.passAuth) {
                        composer.startReplaceGroup(-870527635)
                        ComponentsKt.Tag_eopBjH0("Passes auth upstream", 0L, 0L, null, composer, 6, 14)
                    } else composer.startReplaceGroup(-1216526960)
                    // Closes, in order, the replace group, the tags row, the column and the outer
                    // row: one end(true) for each of the three nodes opened above.
                    composer.end(false)
                    composer.end(true)
                    composer.end(true)
                    composer.end(true)
                } else composer.skipToGroupEnd()
                Unit
            }

            // Reachability results: one row per map entry, with the host name as key and a status
            // code string as value. An empty map emits nothing.
            9 -> {
                val statuses = captured as Map<String, String>
                val composer = p2 as GapComposer
                val dirty = p3 as Int
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x11 != 0x10)) {
                    for ((host, status) in statuses) {
                        // Only "ok" counts as reachable; every other code gets a fixed label.
                        // Codes starting with "wrong-data" match by prefix. A value such as
                        // "other:timeout" is shown as "timeout", and an unknown code is shown as
                        // it is.
                        val (ok, label) = when { status == "ok" -> true to "Reachable"; status == "no-host" -> false to "No DNS record found"; status == "failed" -> false to "Couldn't connect"; status == "404" -> false to "Reached a server, but not this NPM (404)"; status.startsWith("wrong-data") -> false to "Reached another server"; status.startsWith("other:") -> false to status.removePrefix("other:"); else -> false to status }
                        val rowPolicy = RowKt.rowMeasurePolicy(SpacerKt.Start_2, Alignment.CenterVertically, composer, 48)
                        val rowHash = composer.compositeKeyHashCode.hashCode()
                        val rowLocals = composer.currentCompositionLocalScope()
                        val rowModifier = AbsoluteAlignment.materializeModifier(composer, SpacerKt.padding_VpY3zN4(SizeKt.FillWholeMaxWidth, 16.0f, 8.0f))
                        composer.startReusableNode()
                        if (composer.inserting) composer.createNode(constructor) else composer.useNode()
                        Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                        Updater.set_impl(composer, rowLocals, setResolvedCompositionLocals)
                        Updater.set_impl(composer, rowHash, setCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, rowModifier, setModifier)
                        // The icon and tint follow the ok flag. The tint lookup sits in a replace
                        // group with one key per branch, closed straight after.
                        val icon = if (ok) AppIcons.CheckCircle else AppIcons.Error
                        val tint: Long
                        if (ok) {
                            composer.startReplaceGroup(-759673461)
                            tint = (composer.consume(ThemeKt.LocalStatusColors) as StatusColors).online
                        } else {
                            composer.startReplaceGroup(-759672244)
                            tint = (composer.consume(ThemeKt.LocalStatusColors) as StatusColors).offline
                        }
                        composer.end(false)
                        // The icon is fixed at 20dp and followed by a 12dp gap before the text
                        // column.
                        IconKt.Icon_ww6aTOc_2(icon, null, SizeKt.size_3ABfNKs(Modifier.Companion, 20.0f), tint, composer, 432, 0)
                        SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(12.0f))
                        val columnPolicy = ColumnKt.columnMeasurePolicy(SpacerKt.Top, Alignment.Start, composer, 0)
                        val columnHash = composer.compositeKeyHashCode.hashCode()
                        val columnLocals = composer.currentCompositionLocalScope()
                        val columnModifier = AbsoluteAlignment.materializeModifier(composer, Modifier.Companion)
                        composer.startReusableNode()
                        if (composer.inserting) composer.createNode(constructor) else composer.useNode()
                        Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                        Updater.set_impl(composer, columnLocals, setResolvedCompositionLocals)
                        ObjectListOutline0.m(columnHash, composer, setCompositeKeyHash, composer)
                        Updater.set_impl(composer, columnModifier, setModifier)
                        TextKt.Text_Nvy7gAk(host, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                            (composer.consume(TypographyKt.LocalTypography) as Typography).bodyLarge, composer, 0, 0, 131070)
                        val bodySmall = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                        TextKt.Text_Nvy7gAk(label, null, (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant,
                            0L, null, null, 0L, null, 0L, 0, false, 0, 0, bodySmall, composer, 0, 0, 131066)
                        // Each entry opens two nodes, a row and a column, and closes both before
                        // the loop moves on to the next entry.
                        composer.end(true)
                        composer.end(true)
                    }
                } else composer.skipToGroupEnd()
                Unit
            }

            // Certificate details drawn as label and value rows.
            10 -> {
                val certificate = captured as Certificate
                val niceName = certificate.niceName
                val composer = p2 as GapComposer
                val dirty = p3 as Int
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x11 != 0x10)) {
                    val domains = certificate.domainNames.joinToString("\n")
                    // Domains are shown one per line. An empty list joins to an empty string,
                    // which is shown as a dash.
                    ComponentsKt.InfoRow("Domains", if (domains.length == 0) "—" else domains, null, composer, 6)
                    ComponentsKt.InfoRow("Provider", CertificateScreensKt.providerLabel(certificate), null, composer, 6)
                    // A blank nice name gets no row. Either branch opens its own replace group,
                    // and the end(false) after it closes that group.
                    if (!niceName.isBlank()) {
                        composer.startReplaceGroup(1860166885)
                        ComponentsKt.InfoRow("Name", niceName, null, composer, 6)
                    } else composer.startReplaceGroup(1830627419)
                    composer.end(false)
                    ComponentsKt.InfoRow("Valid until", Format.dateTime(certificate.expiresAt), null, composer, 6)
                    // The creation date is a string, so it is parsed by NpmDates before
                    // formatting, while expiresAt goes to Format.dateTime directly.
                    ComponentsKt.InfoRow("Created", Format.dateTime(NpmDates.parse(certificate.createdOn)), null, composer, 6)
                    val owner = certificate.owner
                    // The owner row appears only when an owner is present. The two group keys keep
                    // the two branches apart.
                    if (owner == null) {
                        composer.startReplaceGroup(1830824082)
                    } else {
                        composer.startReplaceGroup(1830824083)
                        ComponentsKt.InfoRow("Owner", owner.displayName, null, composer, 6)
                    }
                    composer.end(false)
                } else composer.skipToGroupEnd()
                Unit
            }

            // Button label: "Choose" when no file has been picked yet, otherwise "Change".
            11 -> {
                val picked = captured as PickedFile?
                val composer = p2 as GapComposer
                val dirty = p3 as Int
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x11 != 0x10)) {
                    TextKt.Text_Nvy7gAk(if (picked == null) "Choose" else "Change", null, 0L, 0L, null, null, 0L, null, 0L,
                        0, false, 0, 0, null, composer, 0, 0, 262142)
                } else composer.skipToGroupEnd()
                Unit
            }

            // Let's Encrypt request form. It is a column that fills the screen under the scaffold
            // padding, adds padding for the keyboard's insets, scrolls vertically, and has 16dp of
            // inner padding with 12dp between children.
            12 -> {
                val viewModel = captured as NewLetsEncryptViewModel
                val padding = p1 as PaddingValues
                val composer = p2 as GapComposer
                var dirty = p3 as Int
                if (dirty and 0x6 == 0) dirty = dirty or (if (composer.changed(padding)) 4 else 2)
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x13 != 0x12)) {
                    val modifier = SpacerKt.padding_3ABfNKs(ImageKt.`scroll$default`(SpacerKt.windowInsetsPadding(
                        SpacerKt.padding(SizeKt.FillWholeMaxSize, padding), SpacerKt.imeLambda), ImageKt.rememberScrollState(composer), true), 16.0f)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.SpacedAligned(12.0f, true, `Arrangement$$ExternalSyntheticLambda0`(0.toByte())),
                        Alignment.Start, composer, 6)
                    val columnHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val columnModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(constructor) else composer.useNode()
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, columnLocals, setResolvedCompositionLocals)
                    Updater.set_impl(composer, columnHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, columnModifier, setModifier)
                    val options = viewModel.options
                    // An error card is drawn only when the view model holds an error. Each branch
                    // opens and closes its own replace group.
                    val error = viewModel.error as UiError?
                    if (error == null) {
                        composer.startReplaceGroup(1589957606)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1589957607)
                        ComponentsKt.ErrorCard(error.message, null, error.details, null, false, composer, 0, 26)
                        composer.end(false)
                    }
                    val domains = viewModel.domains
                    // Domain errors are passed to the field only while showErrors is true;
                    // otherwise the field receives null.
                    val domainsError = if (viewModel.showErrors) viewModel.domainsError else null
                    val domainsModifier = TestTagKt.testTag(Modifier.Companion, "domains")
                    val domainsChanged = composer.changedInstance(viewModel)
                    var onDomainsChange = composer.rememberedValue()
                    if (domainsChanged || onDomainsChange === policy) {
                        onDomainsChange = NavigatorLambda1(viewModel, 29.toByte())
                        composer.updateRememberedValue(onDomainsChange)
                    }
                    ComponentsKt.DomainNamesField(domains, onDomainsChange as Function1<Any?, Unit>, domainsModifier, domainsError,
                        null, false, composer, 384)
                    // The reachability test button is offered only when dnsChallenge is off. Once
                    // results are present, this class with variant 9 draws them inside a form
                    // card.
                    if (!options.dnsChallenge) {
                        composer.startReplaceGroup(1590241226)
                        val testChanged = composer.changedInstance(viewModel)
                        var onTest = composer.rememberedValue()
                        if (testChanged || onTest === policy) {
                            onTest = CertificateScreensLambda29(viewModel, 0.toByte())
                            composer.updateRememberedValue(onTest)
                        }
                        ComponentsKt.TonalButton("Test HTTP reachability", onTest as () -> Unit, null, AppIcons.Public, false, composer, 6, 20)
                        val reachability = viewModel.reachability as Map<*, *>?
                        if (reachability == null) {
                            composer.startReplaceGroup(1590375331)
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(1590375332)
                            ComponentsKt.FormCard(null, Expect_jvmKt.rememberComposableLambda(-1119145308,
                                MainShellLambda10(reachability, 9.toByte()), composer), composer, 48, 1)
                            composer.end(false)
                        }
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1591363674)
                        composer.end(false)
                    }
                    HostFormsKt.LetsEncryptOptionsForm(options, viewModel.showErrors, composer, 0)
                    SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(Modifier.Companion, 8.0f))
                    // Any non-null busy value puts the request button into its busy state.
                    val busy = (viewModel.busy as String?) != null
                    val icon = AppIcons.Certificate
                    val requestModifier = TestTagKt.testTag(Modifier.Companion, "requestCert")
                    val requestChanged = composer.changedInstance(viewModel)
                    var onRequest = composer.rememberedValue()
                    if (requestChanged || onRequest === policy) {
                        onRequest = CertificateScreensLambda29(viewModel, 1.toByte())
                        composer.updateRememberedValue(onRequest)
                    }
                    ComponentsKt.PrimaryButton("Request certificate", onRequest as () -> Unit, requestModifier, false, busy, icon,
                        composer, 390, 8)
                    SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(Modifier.Companion, 32.0f))
                    // Closes the column node opened at the top of this variant.
                    composer.end(true)
                } else composer.skipToGroupEnd()
                Unit
            }

            // Wraps the captured content in a column with 4dp vertical padding and calls it with
            // ColumnScopeInstance, so the content can use column-scoped modifiers.
            13 -> {
                val block = captured as ComposableLambdaImpl
                val composer = p2 as GapComposer
                val dirty = p3 as Int
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x11 != 0x10)) {
                    val columnPolicy = ColumnKt.columnMeasurePolicy(SpacerKt.Top, Alignment.Start, composer, 0)
                    val columnHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val columnModifier = AbsoluteAlignment.materializeModifier(composer,
                        SpacerKt.`padding_VpY3zN4$default`(Modifier.Companion, 0.0f, 4.0f, 1))
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(constructor) else composer.useNode()
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, columnLocals, setResolvedCompositionLocals)
                    Updater.set_impl(composer, columnHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, columnModifier, setModifier)
                    block.invoke(ColumnScopeInstance, composer, 6)
                    composer.end(true)
                } else composer.skipToGroupEnd()
                Unit
            }

            // Update banner: a full-width padded row with an update icon, a weighted text column,
            // and a trailing open-in-new icon.
            14 -> {
                val update = captured as VersionCheck
                val composer = p2 as GapComposer
                val dirty = p3 as Int
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x11 != 0x10)) {
                    val rowPolicy = RowKt.rowMeasurePolicy(SpacerKt.Start_2, Alignment.CenterVertically, composer, 48)
                    val rowHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val rowModifier = AbsoluteAlignment.materializeModifier(composer, SpacerKt.padding_3ABfNKs(SizeKt.FillWholeMaxWidth, 16.0f))
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(constructor) else composer.useNode()
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowLocals, setResolvedCompositionLocals)
                    Updater.set_impl(composer, rowHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, rowModifier, setModifier)
                    IconKt.Icon_ww6aTOc_2(AppIcons.Update, null, null, 0L, composer, 48, 12)
                    SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(12.0f))
                    val columnPolicy = ColumnKt.columnMeasurePolicy(SpacerKt.Top, Alignment.Start, composer, 0)
                    val columnHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val columnModifier = AbsoluteAlignment.materializeModifier(composer, LayoutWeightElement(1.0f, true))
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(constructor) else composer.useNode()
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, columnLocals, setResolvedCompositionLocals)
                    ObjectListOutline0.m(columnHash, composer, setCompositeKeyHash, composer)
                    Updater.set_impl(composer, columnModifier, setModifier)
                    // The title shows the latest version from the check, and the line below it
                    // shows the version the server currently runs.
                    TextKt.Text_Nvy7gAk("NPM " + update.latest + " is available", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                        (composer.consume(TypographyKt.LocalTypography) as Typography).titleSmall, composer, 0, 0, 131070)
                    TextKt.Text_Nvy7gAk("This server runs " + update.current + ". Tap for release notes.", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                        (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall, composer, 0, 0, 131070)
                    // Closes the text column first, so the 18dp trailing icon is placed in the row
                    // after it; the final end(true) then closes the row.
                    composer.end(true)
                    IconKt.Icon_ww6aTOc_2(AppIcons.OpenInNew, null, SizeKt.size_3ABfNKs(Modifier.Companion, 18.0f), 0L, composer, 432, 8)
                    composer.end(true)
                } else composer.skipToGroupEnd()
                Unit
            }

            // Stream editor switches for TCP and UDP. The two callbacks use different selector
            // bytes on the same view model and are each remembered against its instance.
            15 -> {
                val viewModel = captured as StreamEditorViewModel
                val composer = p2 as GapComposer
                val dirty = p3 as Int
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x11 != 0x10)) {
                    var enabled = viewModel.tcp
                    val tcpChanged = composer.changedInstance(viewModel)
                    var onTcp = composer.rememberedValue()
                    if (tcpChanged || onTcp === policy) {
                        onTcp = HostEditorsKtLambda12(viewModel, 3.toByte())
                        composer.updateRememberedValue(onTcp)
                    }
                    ComponentsKt.SwitchRow("TCP forwarding", enabled, onTcp as (Boolean) -> Unit, null, false, null, composer, 6, 56)
                    enabled = viewModel.udp
                    val udpChanged = composer.changedInstance(viewModel)
                    var onUdp = composer.rememberedValue()
                    if (udpChanged || onUdp === policy) {
                        onUdp = HostEditorsKtLambda12(viewModel, 4.toByte())
                        composer.updateRememberedValue(onUdp)
                    }
                    ComponentsKt.SwitchRow("UDP forwarding", enabled, onUdp as (Boolean) -> Unit, null, false, null, composer, 6, 56)
                } else composer.skipToGroupEnd()
                Unit
            }

            // Redirection editor switches for preserving the path and blocking exploits, each with
            // a callback remembered against the view-model instance.
            16 -> {
                val viewModel = captured as RedirectionEditorViewModel
                val composer = p2 as GapComposer
                val dirty = p3 as Int
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x11 != 0x10)) {
                    var switchOn = viewModel.preservePath
                    val preserveChanged = composer.changedInstance(viewModel)
                    var onPreservePath = composer.rememberedValue()
                    if (preserveChanged || onPreservePath === policy) {
                        onPreservePath = HostEditorsKtLambda16(viewModel, 5.toByte())
                        composer.updateRememberedValue(onPreservePath)
                    }
                    ComponentsKt.SwitchRow("Preserve path", switchOn, onPreservePath as (Boolean) -> Unit,
                        "/a/b on the old domain goes to /a/b on the new one", false, null, composer, 3078, 48)
                    switchOn = viewModel.blockExploits
                    val exploitsChanged = composer.changedInstance(viewModel)
                    var onBlockExploits = composer.rememberedValue()
                    if (exploitsChanged || onBlockExploits === policy) {
                        onBlockExploits = HostEditorsKtLambda16(viewModel, 6.toByte())
                        composer.updateRememberedValue(onBlockExploits)
                    }
                    ComponentsKt.SwitchRow("Block common exploits", switchOn, onBlockExploits as (Boolean) -> Unit, null, false, null, composer, 6, 56)
                } else composer.skipToGroupEnd()
                Unit
            }

            // Proxy host editor switches for caching, exploit blocking and websockets. Each switch
            // reads its current flag and uses a callback with its own selector byte.
            17 -> {
                val viewModel = captured as ProxyHostEditorViewModel
                val composer = p2 as GapComposer
                val dirty = p3 as Int
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x11 != 0x10)) {
                    var switchOn = viewModel.caching
                    val cachingChanged = composer.changedInstance(viewModel)
                    var onCaching = composer.rememberedValue()
                    if (cachingChanged || onCaching === policy) {
                        onCaching = HostEditorsKtLambda24(viewModel, 6.toByte())
                        composer.updateRememberedValue(onCaching)
                    }
                    ComponentsKt.SwitchRow("Cache assets", switchOn, onCaching as (Boolean) -> Unit, null, false, null, composer, 6, 56)
                    switchOn = viewModel.blockExploits
                    val exploitsChanged = composer.changedInstance(viewModel)
                    var onBlockExploits = composer.rememberedValue()
                    if (exploitsChanged || onBlockExploits === policy) {
                        onBlockExploits = HostEditorsKtLambda24(viewModel, 7.toByte())
                        composer.updateRememberedValue(onBlockExploits)
                    }
                    ComponentsKt.SwitchRow("Block common exploits", switchOn, onBlockExploits as (Boolean) -> Unit, null, false, null, composer, 6, 56)
                    switchOn = viewModel.websockets
                    val websocketsChanged = composer.changedInstance(viewModel)
                    var onWebsockets = composer.rememberedValue()
                    if (websocketsChanged || onWebsockets === policy) {
                        onWebsockets = HostEditorsKtLambda24(viewModel, 8.toByte())
                        composer.updateRememberedValue(onWebsockets)
                    }
                    ComponentsKt.SwitchRow("Websockets support", switchOn, onWebsockets as (Boolean) -> Unit, null, false, null, composer, 6, 56)
                } else composer.skipToGroupEnd()
                Unit
            }

            18 -> {
                val form = captured as SslForm
                val composer = p2 as GapComposer
                val dirty = p3 as Int
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x11 != 0x10)) {
                    val dnsChallenge = form.dnsChallenge
                    // The callback is keyed with changed, which compares by equality, not
                    // changedInstance, so a new form that equals the old one keeps the old lambda.
                    val formChanged = composer.changed(form)
                    var onDnsChallenge = composer.rememberedValue()
                    if (formChanged || onDnsChallenge === policy) {
                        onDnsChallenge = HostFormsKtLambda2(form, 9.toByte())
                        composer.updateRememberedValue(onDnsChallenge)
                    }
                    // This switch row also carries a cloud icon, which the other switch rows here
                    // do not.
                    ComponentsKt.SwitchRow("Use a DNS challenge", dnsChallenge, onDnsChallenge as (Boolean) -> Unit,
                        "Needed for wildcard domains or servers not reachable on port 80", false, AppIcons.Cloud, composer, 3078, 16)
                } else composer.skipToGroupEnd()
                Unit
            }

            // Draws the captured count as plain text.
            19 -> {
                val count = captured as Int
                val composer = p2 as GapComposer
                val dirty = p3 as Int
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x11 != 0x10)) {
                    TextKt.Text_Nvy7gAk(count.toString(), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142)
                } else composer.skipToGroupEnd()
                Unit
            }

            // Each suggestion is drawn as a surface with 6dp rounded corners on the
            // surfaceContainerHigh color, holding the suggestion text. An empty list emits
            // nothing.
            20 -> {
                val suggestions = captured as List<String>
                val composer = p2 as GapComposer
                val dirty = p3 as Int
                if (composer.shouldExecute(dirty and 0x1, dirty and 0x11 != 0x10)) {
                    for (suggestion in suggestions) {
                        SurfaceKt.Surface_T9BRK9s(null, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(6.0f),
                            (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).surfaceContainerHigh, 0L, 0.0f,
                            Expect_jvmKt.rememberComposableLambda(1571080484, HostEditorKtLambda21(suggestion, 21.toByte()), composer),
                            composer, 12582912, 121)
                    }
                } else composer.skipToGroupEnd()
                Unit
            }

            // Forwards the throwable in p1 to the captured callback.
            21 -> { val dispose = captured as `AbstractMap$$ExternalSyntheticLambda0`; dispose.invoke(p1 as Throwable); Unit }

            // Clears the mutex's owner field before unlocking, so unlock is called with a null
            // owner.
            22 -> { val mutex = captured as MutexImpl; MutexImpl.`owner$volatile$FU`.set(mutex, null); mutex.unlock(null); Unit }

            else -> { val releaseMutex = captured as SemaphoreAndMutexImpl; releaseMutex.release(); Unit }
        }
    }
}
