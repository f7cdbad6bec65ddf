/*
 * Builds the body shown inside a scaffold for editing a user, reading everything from
 * UserEditorViewModel on each composition. It shows one of three states: a loading box, an error
 * card with an action, or a scrolling form. The form holds text fields, then either a password
 * field or a set-password button depending on mode, then permission pickers for non-admins. Each
 * edit goes back to the model through small callback objects remembered per model instance.
 * validate decides whether field errors appear, and passwordChangeRequested is only handed to the
 * set-password button.
 */
package io.github.galtetor.npmmobile.ui.users

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda0`
import androidx.compose.foundation.layout.`Arrangement$SpacedAligned`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.`SegmentedButtonKt$$ExternalSyntheticLambda3`
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import io.github.galtetor.npmmobile.core.UserPermissions
import io.github.galtetor.npmmobile.core.Validation
import io.github.galtetor.npmmobile.ui.components.ComponentsKt
import io.github.galtetor.npmmobile.ui.theme.AppIcons

// Scaffold body of the user editor: loading box, load error, or the scrollable form.
class UserEditorBody(
    val model: UserEditorViewModel,
    val validate: Boolean,
    val mode: Int,
    val showHeader: Boolean,
    val passwordChangeRequested: MutableState<Boolean>,
) : Function3<PaddingValues, GapComposer, Int, Unit> {

    /**
     * pad is the scaffold's content padding. It is applied in every state so content keeps clear
     * of the scaffold's bars, and changed carries the caller's flags about it.
     */
    override fun invoke(pad: PaddingValues, composer: GapComposer, changed: Int) {
        val start = Alignment.Start
        var dirty: Int = changed
        // If the caller did not report pad's state, it is compared with the previous call: 4 marks
        // it changed, 2 unchanged.
        if ((dirty and 6) == 0) {
            // changed(pad) compares pad with the value stored on the previous pass. On the first
            // pass nothing is stored yet, so pad counts as changed.
            dirty = dirty or (if (composer.changed(pad)) 4 else 2)
        }
        // The body is skipped only when pad is known unchanged and the force bit is clear.
        if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
            val loading: Boolean = model.loading
            val companion = Modifier.Companion
            // Loading wins over loadError: a model that is loading with an old loadError still
            // shows only the loading box.
            if (loading) {
                // The loading, error and form branches use distinct group keys, so moving between
                // states replaces the whole subtree instead of matching slots across branches.
                composer.startReplaceGroup(34937213)
                // The loading box gets only the scaffold padding, with no extra margin.
                ComponentsKt.LoadingBox(SpacerKt.padding(companion, pad), composer, 0, 0)
                composer.endReplaceGroup()
            } else {
                // loadError is read only after loading is false, so a loading model never consults
                // it here.
                val loadError = model.loadError
                // These node setters, the node constructor and the Empty sentinel are fetched once
                // and shared by the error branch and the form branch below.
                val setModifier = ComposeUiNode.SetModifier
                val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                val constructor = LayoutNode.Constructor
                val empty = Composer.Empty
                if (loadError != null) {
                    composer.startReplaceGroup(34939655)
                    // The error column gets the scaffold padding plus a 16dp margin on all sides.
                    val modifier = SpacerKt.padding_3ABfNKs(SpacerKt.padding(companion, pad), 16.0f)
                    // Children stack from the top with no spacing and align to the start edge.
                    val measurePolicy = ColumnKt.columnMeasurePolicy(SpacerKt.Top, start, composer, 0)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    // A new layout node is created on first composition and the existing one is
                    // reused afterwards; the properties below are written on both paths.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, locals, setLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    val message = model.loadError!!.message
                    val changedModel = composer.changedInstance(model)
                    // The retry callback is rebuilt only when the model instance changes, so
                    // ErrorCard gets the same lambda across recompositions.
                    var onRetry = composer.rememberedValue()
                    if (changedModel || onRetry === empty) {
                        // UserEditorAction with id 1 is the callback handed to the error card. It
                        // captures the model, so a new model instance needs a new one.
                        onRetry = UserEditorAction(model, 1.toByte())
                        composer.updateRememberedValue(onRetry)
                    }
                    ComponentsKt.ErrorCard(message, null, null, onRetry as () -> Unit, false, composer, 0, 22)
                    // The node is closed before its replace group; the reverse order would
                    // unbalance the composer.
                    composer.endNode()
                    composer.endReplaceGroup()
                } else {
                    // Form branch, used when the model is neither loading nor holding a load
                    // error.
                    composer.startReplaceGroup(34946620)
                    // Order matters: fill, then scaffold padding, then IME insets so fields clear
                    // the keyboard, then scrolling, then 16dp padding that scrolls with the
                    // content.
                    val modifier = SpacerKt.padding_3ABfNKs(
                        ImageKt.`scroll$default`(
                            SpacerKt.windowInsetsPadding(
                                SpacerKt.padding(SizeKt.FillWholeMaxSize, pad),
                                SpacerKt.imeLambda
                            ),
                            ImageKt.rememberScrollState(composer), true
                        ),
                        16.0f
                    )
                    // 12dp gaps between every child of the form column.
                    val measurePolicy = ColumnKt.columnMeasurePolicy(
                        `Arrangement$SpacedAligned`(12.0f, true, `Arrangement$$ExternalSyntheticLambda0`(0.toByte())),
                        start, composer, 6
                    )
                    // Same node set-up as the error column, but using the scroll modifier and the
                    // spaced measure policy built above.
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, locals, setLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    // An error from the model shows above the fields. The empty group when it is
                    // null keeps the slot structure the same in both cases.
                    val error = model.error
                    if (error == null) {
                        composer.startReplaceGroup(889815821)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(889815822)
                        // Unlike the load-error card, this card gets no action callback, and it
                        // also receives the error's details.
                        ComponentsKt.ErrorCard(error.message, null, error.details, null, false, composer, 0, 26)
                        composer.endReplaceGroup()
                    }
                    val name: String = model.name
                    // Every field callback is keyed only on the model instance, so typing does not
                    // rebuild it. UserFieldChange ids 1 to 4 go with name, nickname, email and
                    // password, in the order used here.
                    val changedName = composer.changedInstance(model)
                    var onName = composer.rememberedValue()
                    if (changedName || onName === empty) {
                        onName = UserFieldChange(model, 1.toByte())
                        composer.updateRememberedValue(onName)
                    }
                    // Name error appears only once validate is set; a whitespace-only name counts
                    // as blank.
                    ComponentsKt.FormTextField_10hx87o(
                        name, onName as (String) -> Unit, "Full name", null,
                        if (validate && model.name.isBlank()) "Enter a name" else null,
                        null, null, 0, 0, false, 0, false, false, null, null,
                        composer, 384, 0, 32744
                    )
                    // Nickname has no validation: its error argument is always null, and it
                    // carries a fixed helper line instead.
                    val nickname: String = model.nickname
                    val changedNickname = composer.changedInstance(model)
                    var onNickname = composer.rememberedValue()
                    if (changedNickname || onNickname === empty) {
                        onNickname = UserFieldChange(model, 2.toByte())
                        composer.updateRememberedValue(onNickname)
                    }
                    ComponentsKt.FormTextField_10hx87o(
                        nickname, onNickname as (String) -> Unit, "Nickname", null, null,
                        "Shown in the NPM UI", null, 0, 0, false, 0, false, false, null, null,
                        composer, 196992, 0, 32728
                    )
                    val email: String = model.email
                    val changedEmail = composer.changedInstance(model)
                    var onEmail = composer.rememberedValue()
                    if (changedEmail || onEmail === empty) {
                        onEmail = UserFieldChange(model, 3.toByte())
                        composer.updateRememberedValue(onEmail)
                    }
                    // Email is checked only when validate is set; Validation.emailError decides
                    // the message, and null means no error.
                    val emailError: String? = if (validate) {
                        // For example, with validate false the email field shows no error even
                        // when it is empty, because emailError is never called.
                        Validation.emailError(model.email)
                    } else null
                    ComponentsKt.FormTextField_10hx87o(
                        email, onEmail as (String) -> Unit, "E-mail", null, emailError,
                        null, null, 6, 0, false, 0, false, false, null, null,
                        composer, 12583296, 0, 32616
                    )
                    // The inline password field exists only in mode 0. Its length rule also needs
                    // model.id == 0: with validate set, a 7-character password shows "At least 8
                    // characters", while any other id shows no error.
                    if (mode == 0) {
                        // The password branch and the empty branch use different group keys, so a
                        // change of mode swaps the subtree instead of matching slots.
                        composer.startReplaceGroup(-109827990)
                        // The password and its setter follow the same pattern, keyed on the model,
                        // as the text fields above.
                        val password: String = model.password
                        val changedPassword = composer.changedInstance(model)
                        var onPassword = composer.rememberedValue()
                        if (changedPassword || onPassword === empty) {
                            onPassword = UserFieldChange(model, 4.toByte())
                            composer.updateRememberedValue(onPassword)
                        }
                        ComponentsKt.PasswordField_vdpxvcM(
                            password, onPassword as (String) -> Unit, "Password", null,
                            if (validate && model.id == 0 && model.password.length < 8) "At least 8 characters" else null,
                            null, 0, null, composer, 384, 232
                        )
                    } else composer.startReplaceGroup(890400513)
                    // Closes the group opened by whichever branch above ran.
                    composer.endReplaceGroup()
                    // rememberComposableLambda keeps one lambda instance under key 414460399 and
                    // refreshes the block it wraps. The card content therefore sees the current
                    // model and showHeader on each pass without the lambda identity changing.
                    ComponentsKt.FormCard(
                        null,
                        Expect_jvmKt.rememberComposableLambda(
                            414460399,
                            `SegmentedButtonKt$$ExternalSyntheticLambda3`(5.toByte(), model, showHeader),
                            composer
                        ),
                        composer, 48, 1
                    )
                    // Other modes replace the inline field with a button that sets
                    // passwordChangeRequested.
                    if (mode != 0) {
                        // Reached only for modes other than 0, the reverse of the password field's
                        // condition, so exactly one of the two ever shows.
                        composer.startReplaceGroup(-109812245)
                        // Remembered with no key, so the lambda built on first composition is
                        // reused for as long as this group lives.
                        var onSetPassword = composer.rememberedValue()
                        if (onSetPassword === empty) {
                            // StateSetter is built around passwordChangeRequested, which the
                            // caller owns. This body only hands it to the button and never reads
                            // it.
                            onSetPassword = StateSetter(passwordChangeRequested, 11.toByte())
                            composer.updateRememberedValue(onSetPassword)
                        }
                        ComponentsKt.TonalButton(
                            "Set a new password", onSetPassword as () -> Unit, SizeKt.FillWholeMaxWidth,
                            AppIcons.Key, false, composer, 438, 16
                        )
                    } else composer.startReplaceGroup(890889569)
                    composer.endReplaceGroup()
                    // The Permissions header always shows; only what follows it depends on admin.
                    ComponentsKt.SectionHeader("Permissions", null, false, composer, 390, 2)
                    // Admins see a banner instead of the pickers, and model.permissions is left as
                    // it is.
                    if (model.admin) {
                        // Admin banner group. The non-admin branch uses a different key, so a
                        // change of admin replaces this content instead of reusing its slots.
                        composer.startReplaceGroup(890984367)
                        ComponentsKt.InfoBanner(
                            "Administrators can manage everything.", null,
                            AppIcons.Admin, false, composer, 6, 10
                        )
                        composer.endReplaceGroup()
                    } else {
                        // The non-admin group holds the caption, the visibility picker and the six
                        // area dropdowns.
                        composer.startReplaceGroup(891138778)
                        // One snapshot feeds every picker below, so all of them show the same
                        // permissions value in a pass.
                        val p: UserPermissions = model.permissions
                        // Caption above the visibility picker, styled with bodyMedium from the
                        // current typography.
                        TextKt.Text_Nvy7gAk(
                            "Item visibility", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                            (composer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium,
                            composer, 6, 0, 131070
                        )
                        // The first item of each pair is the value stored in permissions; the
                        // second is only the label shown.
                        val visibilityOptions = listOf("user" to "Own items only", "all" to "All items")
                        // Setters are rebuilt when either the model or the snapshot changes,
                        // because each one copies from the snapshot it captured. classId picks the
                        // field: 4 visibility, 5 proxy hosts, 6 redirection hosts, 0 streams, 1
                        // 404 hosts, 2 access lists, 3 certificates.
                        val changedVisibility = composer.changedInstance(model) or composer.changedInstance(p)
                        // Each setter follows the same pattern: the stored value is reused unless
                        // the model or p changed, or unless the slot is still empty.
                        var onVisibility = composer.rememberedValue()
                        if (changedVisibility || onVisibility === empty) {
                            onVisibility = PermissionChange(model, p, 4.toByte())
                            composer.updateRememberedValue(onVisibility)
                        }
                        ComponentsKt.SegmentedPicker(
                            visibilityOptions, p.visibility, onVisibility as (String) -> Unit,
                            null, false, composer, 6
                        )
                        // All six area pickers offer the same LEVEL_OPTIONS list.
                        val levels = LEVEL_OPTIONS
                        // If the model replaces permissions with a new object, p differs on the
                        // next pass and changedInstance(p) is true, so every setter is rebuilt
                        // around the new snapshot. An edit that kept the same object would leave
                        // the old setters in place.
                        val changedProxy = composer.changedInstance(model) or composer.changedInstance(p)
                        var onProxy = composer.rememberedValue()
                        if (changedProxy || onProxy === empty) {
                            onProxy = PermissionChange(model, p, 5.toByte())
                            composer.updateRememberedValue(onProxy)
                        }
                        ComponentsKt.DropdownField(
                            "Proxy hosts", levels, p.proxyHosts, onProxy as (String) -> Unit,
                            null, false, null, AppIcons.Hosts, composer, 6, 112
                        )
                        val changedRedirection = composer.changedInstance(model) or composer.changedInstance(p)
                        var onRedirection = composer.rememberedValue()
                        if (changedRedirection || onRedirection === empty) {
                            onRedirection = PermissionChange(model, p, 6.toByte())
                            composer.updateRememberedValue(onRedirection)
                        }
                        ComponentsKt.DropdownField(
                            "Redirection hosts", levels, p.redirectionHosts, onRedirection as (String) -> Unit,
                            null, false, null, AppIcons.Redirect, composer, 6, 112
                        )
                        val changedStreams = composer.changedInstance(model) or composer.changedInstance(p)
                        var onStreams = composer.rememberedValue()
                        if (changedStreams || onStreams === empty) {
                            onStreams = PermissionChange(model, p, 0.toByte())
                            composer.updateRememberedValue(onStreams)
                        }
                        ComponentsKt.DropdownField(
                            "Streams", levels, p.streams, onStreams as (String) -> Unit,
                            null, false, null, AppIcons.Stream, composer, 6, 112
                        )
                        val changedDead = composer.changedInstance(model) or composer.changedInstance(p)
                        var onDead = composer.rememberedValue()
                        if (changedDead || onDead === empty) {
                            onDead = PermissionChange(model, p, 1.toByte())
                            composer.updateRememberedValue(onDead)
                        }
                        ComponentsKt.DropdownField(
                            "404 hosts", levels, p.deadHosts, onDead as (String) -> Unit,
                            null, false, null, AppIcons.Dead, composer, 6, 112
                        )
                        val changedAccess = composer.changedInstance(model) or composer.changedInstance(p)
                        var onAccess = composer.rememberedValue()
                        if (changedAccess || onAccess === empty) {
                            onAccess = PermissionChange(model, p, 2.toByte())
                            composer.updateRememberedValue(onAccess)
                        }
                        ComponentsKt.DropdownField(
                            "Access lists", levels, p.accessLists, onAccess as (String) -> Unit,
                            null, false, null, AppIcons.AccessList, composer, 6, 112
                        )
                        val changedCertificates = composer.changedInstance(model) or composer.changedInstance(p)
                        var onCertificates = composer.rememberedValue()
                        if (changedCertificates || onCertificates === empty) {
                            onCertificates = PermissionChange(model, p, 3.toByte())
                            composer.updateRememberedValue(onCertificates)
                        }
                        // Certificates is the last permission field. The six dropdowns appear on
                        // screen in the order they are emitted, because the column stacks them.
                        ComponentsKt.DropdownField(
                            "Certificates", levels, p.certificates, onCertificates as (String) -> Unit,
                            null, false, null, AppIcons.Certificate, composer, 6, 112
                        )
                        // Closes the non-admin group; the admin branch closes its own.
                        composer.endReplaceGroup()
                    }
                    // A fixed 48dp of empty space ends the form inside the scrolling column.
                    SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 48.0f))
                    // Ends the scrolling column node before its replace group.
                    composer.endNode()
                    // Closes the form branch's group after its node, in the same order as the
                    // error branch.
                    composer.endReplaceGroup()
                }
            }
        } else composer.skipToGroupEnd()
    }
}
