/*
 * Draws the host editor's top-bar actions and, when used as dropdown content, the items of its
 * overflow menu. The bar form (variant 0) shows a Save text button when editing is allowed and the
 * host is neither loading nor failed. It then places a Box holding an icon button and a
 * DropdownMenu. The menu's content is a new instance of this class in variant 1, built from the
 * same label, context, flag, view model and the two MutableState holders, so opening, closing and
 * asking for delete confirmation all go through shared state. Each click callback is stored with
 * remember and rebuilt only when the inputs it captures change.
 */
package io.github.galtetor.npmmobile.ui.hosts

import android.content.Context
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.`GapComposer$$ExternalSyntheticLambda0`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.TestTagKt
import io.github.galtetor.npmmobile.core.NpmHost
import kotlinx.serialization.internal.`EnumSerializer$$ExternalSyntheticLambda0`

/**
 * Host editor top bar: save button and overflow menu button (variant 0),
 * and the items of the overflow menu (variant 1).
 */
class HostEditorActions : Function3<Any?, Any?, Any?, Any> {
    /**
     * Selects the form filled by the constructors: 0 draws the top-bar actions, 1 draws the
     * overflow-menu items.
     */
    val variant: Byte
    /**
     * Only the menu form reads this. The bar form just passes it on when it builds the menu
     * content.
     */
    val sessionLabel: String?
    // Tab state for variant 0, the host for variant 1.
    val state: Any
    /**
     * Read only by the menu form, where it goes into the open action together with the label and
     * host.
     */
    val context: Context
    val confirmDelete: Boolean
    val vm: HostEditorViewModel
    /**
     * Holds a Boolean. The DropdownMenu reads it as its expanded value, the icon button sets it to
     * true, and dismiss sets it to false. The open, toggle and delete callbacks also capture it.
     */
    val menuExpanded: MutableState<Any?>
    /**
     * This class never reads the delete-confirmation holder. It only hands the holder to the
     * delete item's callback, and whatever shows the confirmation reacts to it there.
     */
    val showDeleteConfirm: MutableState<Any?>

    /**
     * This menu-items form is built only by the bar form, and only once vm.host is non-null, so
     * host is never null here.
     */
    constructor(
        sessionLabel: String?,
        host: NpmHost,
        context: Context,
        confirmDelete: Boolean,
        vm: HostEditorViewModel,
        menuExpanded: MutableState<Any?>,
        showDeleteConfirm: MutableState<Any?>
    ) {
        // All seven fields are set here, just as in the bar form, so the menu form can build the
        // same callbacks from the same captures.
        this.variant = 1
        this.sessionLabel = sessionLabel
        this.state = host
        this.context = context
        this.confirmDelete = confirmDelete
        this.vm = vm
        this.menuExpanded = menuExpanded
        this.showDeleteConfirm = showDeleteConfirm
    }

    /**
     * This bar form is built by HostEditorTopBar. The same confirmDelete flag gates the save
     * button here and the toggle and delete items in the menu.
     */
    constructor(
        confirmDelete: Boolean,
        vm: HostEditorViewModel,
        state: ParcelableSnapshotMutableIntState,
        menuExpanded: MutableState<Any?>,
        sessionLabel: String?,
        context: Context,
        showDeleteConfirm: MutableState<Any?>
    ) {
        this.variant = 0
        this.confirmDelete = confirmDelete
        this.vm = vm
        this.state = state
        this.menuExpanded = menuExpanded
        this.sessionLabel = sessionLabel
        this.context = context
        this.showDeleteConfirm = showDeleteConfirm
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any {
        val unit = Unit
        // Composer.Empty marks a slot with nothing remembered yet. Each rememberedValue result is
        // compared against it before a callback is built.
        val empty = Composer.Empty
        val captured = state
        val composer = composerArg as GapComposer
        // Compose change flags. The body runs unless the flags mark the inputs unchanged (16 under
        // mask 0x11) and the composer allows skipping. Otherwise skipToGroupEnd keeps the slot
        // table aligned.
        val changed = changedArg as Int
        when (variant.toInt()) {
            0 -> {
                val tabState = captured as ParcelableSnapshotMutableIntState
                // Example: changed = 16 gives (16 and 0x11) == 16, so the second argument is false
                // and the composer may skip. Changed = 0 gives 0, which is not 16, so the body
                // runs.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val companion = Modifier.Companion
                    // Save shows only when editing is allowed and the host loaded without error.
                    // The else branch still opens and closes an empty group, so both outcomes keep
                    // the same group structure.
                    if (confirmDelete && vm.loadError == null && !vm.loading) {
                        // The shown and hidden Save branches use distinct group keys, so their
                        // slots never mix when the condition flips between recompositions.
                        composer.startReplaceGroup(-889400666)
                        // Save stays disabled while any busy message is set.
                        val enabled = vm.busy == null
                        // The "save" test tag lets UI tests find the button by tag instead of by
                        // text.
                        val modifier = TestTagKt.testTag(companion, "save")
                        // The save callback is rebuilt when the vm instance or the tab state
                        // changes. Otherwise the remembered one is reused across recompositions.
                        val invalid = composer.changedInstance(vm) or composer.changed(tabState)
                        var onSave = composer.rememberedValue()
                        // The Empty check also covers the first composition, when nothing has been
                        // remembered yet.
                        if (invalid || onSave === empty) {
                            onSave = `EnumSerializer$$ExternalSyntheticLambda0`(vm, tabState, 6.toByte())
                            composer.updateRememberedValue(onSave)
                        }
                        CardKt.TextButton(onSave as Function0<Unit>, modifier, enabled, null, null, null,
                            HostFormsKt.`_lambda$_160735042`, composer, 805306416, 504)
                        // Closes the Save replace group before the menu's own group opens, so the
                        // two stay siblings.
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-889250068)
                        composer.end(false)
                    }
                    val host = vm.host
                    // The overflow menu appears only once a host exists, because the menu items
                    // need it.
                    if (host != null) {
                        composer.startReplaceGroup(-889127649)
                        // The Box holds the icon button and the dropdown together, so the menu
                        // anchors to the button.
                        val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                        // The composite key hash identifies this position in the composition. It
                        // is stored on the Box node through SetCompositeKeyHash below.
                        val keyHash = composer.compositeKeyHashCode.hashCode()
                        val localMap = composer.currentCompositionLocalScope()
                        val modifier = AbsoluteAlignment.materializeModifier(composer, companion)
                        // An existing layout node is reused on recomposition; a new one is created
                        // only while inserting.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            // LayoutNode.Constructor creates the Box's node only on first
                            // insertion. Later passes reuse the node already in the tree.
                            composer.createNode(LayoutNode.Constructor)
                        } else {
                            composer.useNode()
                        }
                        // Measure policy, locals and key hash are set first. Reconcile runs before
                        // the modifier is applied.
                        Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                        Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                        Updater.set_impl(composer, keyHash, ComposeUiNode.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                        var onOpenMenu = composer.rememberedValue()
                        // Remembered with no key: the callback only captures the menuExpanded
                        // holder, which stays the same instance.
                        if (onOpenMenu === empty) {
                            // Variant 25 sets menuExpanded to true; variant 26 below sets it to
                            // false.
                            onOpenMenu = StateHolderCallback(menuExpanded, 25.toByte())
                            // The next recomposition finds the callback in this slot and skips the
                            // allocation.
                            composer.updateRememberedValue(onOpenMenu)
                        }
                        // The icon button gets no modifier, so the Box sizes itself around it.
                        CardKt.IconButton(onOpenMenu as Function0<Unit>, null, false, null, null,
                            HostFormsKt.`lambda$1655305440`, composer, 1572870, 62)
                        // Reading the value here makes this scope recompose when the menu opens or
                        // closes.
                        val expanded = menuExpanded.value as Boolean
                        var onDismiss = composer.rememberedValue()
                        if (onDismiss === empty) {
                            // The close callback has the same lifetime as the open callback: it is
                            // built once and captures only menuExpanded.
                            onDismiss = StateHolderCallback(menuExpanded, 26.toByte())
                            composer.updateRememberedValue(onDismiss)
                        }
                        // The menu content is this class in its variant-1 form, sharing the same
                        // state holders.
                        AndroidMenu_androidKt.DropdownMenu_IlH_yew(expanded, onDismiss as Function0<Unit>, null, 0L,
                            null, null, null, 0L, 0.0f,
                            Expect_jvmKt.rememberComposableLambda(2138621113,
                                HostEditorActions(sessionLabel, host, context, confirmDelete, vm, menuExpanded,
                                    showDeleteConfirm),
                                composer), composer, 48)
                        // The first end closes the Box node; the second closes the replace group.
                        composer.end(true)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-887546804)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                // Both variants return Unit. Only the slot-table work they did differs.
                return unit
            }
            else -> {
                // The cast relies on the menu-items constructor, the only one that stores a host
                // in state, being the only one that sets variant 1.
                val host = captured as NpmHost
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The field is copied into a local so the null check and the uses below see
                    // the same value.
                    val label = sessionLabel
                    // The open item appears only when sessionLabel is non-null.
                    if (label != null) {
                        composer.startReplaceGroup(116778023)
                        // The open item's text is a fixed composable lambda. Only its click
                        // handler depends on the captured values.
                        val openText = HostFormsKt.`_lambda$_262551836`
                        // The open callback is rebuilt when label, host or context change.
                        val invalid = composer.changed(label) or composer.changedInstance(host) or
                            composer.changedInstance(context)
                        var onOpen = composer.rememberedValue()
                        if (invalid || onOpen === empty) {
                            // sessionLabel is passed as the domain to open. Variant 0 closes the
                            // menu before opening it.
                            val lambda = OpenInBrowserAction(label, host, context, menuExpanded, 0.toByte())
                            composer.updateRememberedValue(lambda)
                            onOpen = lambda
                        }
                        AndroidMenu_androidKt.DropdownMenuItem(openText, onOpen as Function0<Unit>, null,
                            HostFormsKt.`_lambda$_763408217`, false, null, null, composer, 3078, 500)
                        // Closes the open item's replace group whether or not its callback was
                        // rebuilt.
                        composer.end(false)
                    } else {
                        // The empty group keeps the slot layout the same shape when sessionLabel
                        // is null.
                        composer.startReplaceGroup(117148969)
                        composer.end(false)
                    }
                    // Toggle, divider and delete appear only when confirmDelete is set; otherwise
                    // an empty group stands in.
                    if (confirmDelete) {
                        composer.startReplaceGroup(117222563)
                        // The label reads "Disable" or "Enable" from host.enabled.
                        val toggleText = Expect_jvmKt.rememberComposableLambda(-231340453,
                            HostContent(host, 2.toByte()), composer)
                        // The toggle callback is keyed on the vm and host instances only.
                        // menuExpanded is captured without a key because its holder never changes.
                        val invalid = composer.changedInstance(vm) or composer.changedInstance(host)
                        var onToggle = composer.rememberedValue()
                        if (invalid || onToggle === empty) {
                            // This callback reaches the view model through vm, unlike the delete
                            // item below.
                            onToggle = `GapComposer$$ExternalSyntheticLambda0`(vm, host, menuExpanded, 14.toByte())
                            composer.updateRememberedValue(onToggle)
                        }
                        AndroidMenu_androidKt.DropdownMenuItem(toggleText, onToggle as Function0<Unit>, null,
                            HostFormsKt.`_lambda$_517985442`, false, null, null, composer, 3078, 500)
                        // The divider sits inside the confirmDelete group, so it appears and
                        // disappears together with the toggle and delete items.
                        CardKt.HorizontalDivider_9IZ8Weo(null, 0.0f, 0L, composer, 0, 7)
                        val deleteText = HostFormsKt.`_lambda$_102836718`
                        var onDelete = composer.rememberedValue()
                        // Remembered once with no key: the callback only captures the two state
                        // holders.
                        if (onDelete === empty) {
                            // This callback captures no view model or host, so it cannot delete
                            // anything by itself. It can only act through menuExpanded and
                            // showDeleteConfirm.
                            onDelete = `EnumSerializer$$ExternalSyntheticLambda0`(menuExpanded, showDeleteConfirm,
                                7.toByte())
                            composer.updateRememberedValue(onDelete)
                        }
                        AndroidMenu_androidKt.DropdownMenuItem(deleteText, onDelete as Function0<Unit>, null,
                            HostFormsKt.`_lambda$_690764203`, false, null, null, composer, 3126, 500)
                        // Closes the group that holds toggle, divider and delete in a single call,
                        // since they were all opened inside it.
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(118027881)
                        composer.end(false)
                    }
                } else {
                    // Skipping keeps the items drawn last time and does not touch the remembered
                    // callbacks.
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
