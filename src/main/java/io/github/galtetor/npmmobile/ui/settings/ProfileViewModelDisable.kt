/*
 * Turns two-factor off or issues new backup codes, each time sending a code the user enters.
 */
package io.github.galtetor.npmmobile.ui.settings

import io.github.galtetor.npmmobile.core.BackupCodes
import io.github.galtetor.npmmobile.core.TwoFactorCodeRequest
import java.net.URLEncoder

fun ProfileViewModel.disableTwoFactor(code: String) = act("Disabling two-factor…") { id ->
    action("DELETE", "users/$id/2fa?code=${URLEncoder.encode(code.trim(), "UTF-8")}")
    twoFactor = twoFactorStatus(id)
    message = "Two-factor authentication is off"
}

fun ProfileViewModel.regenerateBackupCodes(code: String) = act("Regenerating backup codes…") { id ->
    val r = call(
        "POST", "users/$id/2fa/backup-codes", auth = true,
        reply = BackupCodes.serializer(),
        bodySerializer = TwoFactorCodeRequest.serializer(), body = TwoFactorCodeRequest(code.trim()),
    )
    // The new codes replace any that were shown before, and then the status is fetched again so
    // the screen matches the server.
    backupCodes = r.backupCodes
    twoFactor = twoFactorStatus(id)
}
