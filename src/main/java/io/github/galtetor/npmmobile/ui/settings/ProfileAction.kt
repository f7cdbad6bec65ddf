/*
 * Turns profile screen clicks into view model calls. It can dismiss backup codes, start, confirm
 * or clear setup, or save the profile or the password once the checks made here pass.
 */
package io.github.galtetor.npmmobile.ui.settings

import io.github.galtetor.npmmobile.core.Validation
import io.github.galtetor.npmmobile.data.SessionState

/** Click actions of the profile screen, selected by [action]. */
class ProfileAction(private val model: ProfileViewModel, private val action: Byte) : Function0<Unit> {
 override operator fun invoke() {
  when (action) {
    0.toByte() -> {
 model.backupCodes = null
 }
    1.toByte() -> {
 model.startSetup()
 }
    2.toByte() -> {
 // me is read once into a local, so the null check still holds when it is passed to saveProfile.
 val me = model.me
 if (me != null) {
 // Saving requires a loaded profile, a valid email and a non-blank name; otherwise the click does
 // nothing.
 if (Validation.emailError(model.email) == null && !model.name.isBlank()) {
 model.saveProfile(me)
 }
 }
 }
    3.toByte() -> {
 // For example, a 7-character new password, an empty current password or a confirmation mismatch
 // makes the click a no-op.
 if (model.currentPassword.length != 0 && model.newPassword.length >= 8 && model.newPassword == model.confirmPassword) {
 // The flag is true only when the session is SignedIn and its account has passwordEnc.
 model.changePassword((model.graph.session.state.value as? SessionState.SignedIn)?.account?.passwordEnc != null)
 }
 }
    4.toByte() -> {
 model.confirmSetup()
 }
    else -> {
 // Any action id above 4 clears setup.
 model.setup = null
 }
  }
 }
}
