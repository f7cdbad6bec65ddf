/*
 * Acts on a setup: it opens its otpauth link with an ACTION_VIEW intent, or copies its secret to
 * the clipboard, either directly or as the fallback when the link can't be opened.
 */
package io.github.galtetor.npmmobile.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.github.galtetor.npmmobile.core.TwoFactorSetup
import io.github.galtetor.npmmobile.ui.copyToClipboard

/** Opens the 2FA setup link or copies the secret, selected by [action]. */
class TwoFactorLinkAction(private val context: Context, private val setup: TwoFactorSetup, private val action: Byte) : Function0<Unit> {
 override operator fun invoke() {
  when (action) {
    0.toByte() -> {
 // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context. runCatching turns any
 // launch failure into the copy below.
 val result = runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(setup.otpauthUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
 // Falls back to copying the secret when no app can open the link
 val error = result.exceptionOrNull()
 // Only a failed launch copies the secret; a successful launch leaves the clipboard alone.
 if (error != null) {
 copyToClipboard(context, "2FA secret", setup.secret, true)
 }
 }
    else -> {
 // Ids other than 0 copy the secret without trying the link.
 copyToClipboard(context, "2FA secret", setup.secret, true)
 }
  }
 }
}
