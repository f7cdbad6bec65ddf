/*
 * Draws the host editor's header as one Column layout node that holds the app top bar and, below
 * it, a primary tab row when there is more than one tab and the host loaded cleanly. The view
 * model supplies the host, the loading flag and the load error. The tab state gives the selected
 * index and is also passed to the actions and tab lambdas. Those lambdas share showTabMenu and
 * showDeleteConfirm with the editor screen. Each invoke must open and close the column node in
 * matched order inside the composer's current group.
 */
package io.github.galtetor.npmmobile.ui.hosts

import android.content.Context
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import io.github.galtetor.npmmobile.ui.components.ComponentsKt
import io.github.galtetor.npmmobile.ui.theme.`ThemeKt$$ExternalSyntheticLambda0`
import okhttp3.`Handshake$$ExternalSyntheticLambda0`

/** Host editor top bar with the tab row below it. */
class HostEditorTopBar(
    val title: String,
    val onBack: Function0<Unit>,
    val vm: HostEditorViewModel,
    val tabs: List<String>,
    val enabled: Boolean,
    val tab: ParcelableSnapshotMutableIntState,
    val showTabMenu: MutableState<Any?>,
    val subtitle: String?,
    val context: Context,
    val showDeleteConfirm: MutableState<Any?>
) : Function2<Any?, Any?, Any> {

    /**
     * The composer and flags arrive untyped and are cast, so any other argument types throw
     * ClassCastException. The result is always Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composerArg: Any?, changedArg: Any?): Any {
        val composer = composerArg as GapComposer
        val changed = changedArg as Int
        // Mask 3 with value 2 means nothing changed and nothing is forced, so the body may be
        // skipped.
        if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            // The column stacks its children from the top and aligns them to the start. The
            // measure policy, composition locals, key hash and modifier are captured before the
            // node starts so they can be written into it.
            val measurePolicy = ColumnKt.columnMeasurePolicy(SpacerKt.Top, Alignment.Start, composer, 0)
            val keyHash = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalScope()
            val materialized = AbsoluteAlignment.materializeModifier(composer, Modifier.Companion)
            composer.startReusableNode()
            // On first composition a new LayoutNode is created. On recomposition the existing node
            // is reused, and the Updater calls below write only values that differ from the stored
            // ones.
            if (composer.inserting) {
                composer.createNode(LayoutNode.Constructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(composer, keyHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(composer)
            Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
            // The back wrapper is rebuilt only when onBack changes identity.
            val backChanged = composer.changed(onBack)
            // Composer.Empty in this slot means nothing has been remembered yet, which is true on
            // the first composition.
            var back = composer.rememberedValue()
            if (backChanged || back === Composer.Empty) {
                back = `Handshake$$ExternalSyntheticLambda0`(onBack, 1.toByte())
                composer.updateRememberedValue(back)
            }
            val onBackClick = back as Function0<Unit>
            val host = vm.host
            // The subtitle is null until the host has loaded.
            val hostTitle = host?.title
            // The actions slot is HostEditorActions in its bar form. Here `enabled` becomes its
            // confirmDelete flag.
            val actions = Expect_jvmKt.rememberComposableLambda(-630052586,
                HostEditorActions(enabled, vm, tab, showTabMenu, subtitle, context, showDeleteConfirm), composer)
            // The host title goes into the bar's subtitle slot. The subtitle field does not go
            // here; it is handed to the actions lambda instead.
            ComponentsKt.AppTopBar(title, onBackClick, hostTitle, null, actions, composer, 24576, 8)
            // The tab row shows only with more than one tab, after loading without error. A single
            // tab like ["Details"] shows no row.
            if (tabs.size > 1 && !vm.loading && vm.loadError == null) {
                // The two branches use different group keys, so Compose can tell the row from the
                // empty branch and swap one for the other.
                composer.startReplaceGroup(-1678361256)
                // The selected index comes straight from the tab state, so switching tabs
                // recomposes the row.
                CardKt.PrimaryTabRow_pAZo6Ak(tab.intValue, null, 0L, 0L, null, null,
                    Expect_jvmKt.rememberComposableLambda(172086925,
                        `ThemeKt$$ExternalSyntheticLambda0`(tabs, tab, 5.toByte()), composer), composer, 1572864)
                composer.end(false)
            } else {
                // The empty group keeps the structure identical whether or not the row shows.
                composer.startReplaceGroup(-1678103708)
                composer.end(false)
            }
            // Closes the column node opened above.
            composer.end(true)
        } else {
            // Skipping leaves the column, the bar and any tab row exactly as they were last
            // composed.
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
