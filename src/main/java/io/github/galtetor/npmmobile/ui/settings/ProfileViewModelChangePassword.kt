package io.github.galtetor.npmmobile.ui.settings

fun ProfileViewModel.changePassword(remembered: Boolean) = act("Changing password…") { id ->
    changePassword(id, newPassword, currentPassword)
    // On devices that keep the password, keep the new one instead of the old.
    if (remembered) graph.session.setRememberPassword(newPassword)
    // Cleared only after the change succeeds, so a failed attempt keeps the input.
    currentPassword = ""; newPassword = ""; confirmPassword = ""
    message = "Password changed"
}
