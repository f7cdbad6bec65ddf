/*
 * Finishes two-factor enrolment by sending the code the user typed, then shows the returned backup
 * codes.
 */
package io.github.galtetor.npmmobile.ui.settings

import io.github.galtetor.npmmobile.core.BackupCodes
import io.github.galtetor.npmmobile.core.TwoFactorCodeRequest

/**
 * The trimmed setupCode is sent; if the request throws, act records the error and setup is left as
 * it was.
 */
fun ProfileViewModel.confirmSetup() = act("Enabling two-factor…") { id ->
    val codes = call(
        "POST", "users/$id/2fa/enable", auth = true,
        reply = BackupCodes.serializer(),
        bodySerializer = TwoFactorCodeRequest.serializer(), body = TwoFactorCodeRequest(setupCode.trim()),
    )
    backupCodes = codes.backupCodes
    setup = null
    // The status is fetched again after enabling rather than being set locally.
    twoFactor = twoFactorStatus(id)
    // Two-factor is now on: stop keeping the password on this device.
    graph.session.setRememberPassword(null)
}
