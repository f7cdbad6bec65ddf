/*
 * Handles the open-in-browser menu entry. It closes the menu through the shared expanded state,
 * then builds an address from the domain and the host's certificate id and passes it to openUrl. A
 * domain starting with an asterisk only closes the menu.
 */
package io.github.galtetor.npmmobile.ui.hosts

import android.content.Context
import androidx.compose.runtime.MutableState
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.ui.openUrl

/** Closes the menu and opens the domain in a browser; wildcard domains are skipped. */
class OpenInBrowserAction(
    val domain: String,
    val host: NpmHost,
    val context: Context,
    val menuExpanded: MutableState<Boolean>,
    val variant: Byte
) : () -> Unit {

    /**
     * Both variants behave the same.
     */
    override fun invoke() {
        // url stays null for a wildcard domain, which the null check before openUrl relies on.
        var url: String? = null
        when (variant.toInt()) {
            0 -> {
                // The menu closes first, even when no URL is opened.
                menuExpanded.value = false
                // A certificate id above 0 selects https; 0 or less selects http.
                val secure = host.certificateId > 0
                if (!domain.startsWith("*")) {
                    url = (if (secure) "https://" else "http://") + domain
                }
                if (url != null) {
                    openUrl(context, url)
                }
                return
            }
            else -> {
                menuExpanded.value = false
                val secure = host.certificateId > 0
                if (!domain.startsWith("*")) {
                    url = (if (secure) "https://" else "http://") + domain
                }
                if (url != null) {
                    openUrl(context, url)
                }
                return
            }
        }
    }
}
