package io.github.galtetor.npmmobile.ui.hosts

import android.content.Context
import androidx.compose.runtime.MutableState
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.ui.openUrl

/** Closes the menu and opens the domain in a browser; wildcard domains are skipped. */
class HostEditorLambda22(
    val domain: String,
    val host: NpmHost,
    val context: Context,
    val showCookieWarning: MutableState<Boolean>,
    val variant: Byte
) : () -> Unit {

    /**
     * Both variants behave the same.
     */
    override fun invoke() {
        val unit = Unit
        val plainScheme = "http://"
        var url: String? = null
        when (variant.toInt()) {
            0 -> {
                // The menu closes first, even when no URL is opened.
                showCookieWarning.value = false
                // A certificate id above 0 selects https; 0 or less selects http.
                val secure = host.certificateId > 0
                if (!domain.startsWith("*")) {
                    url = (if (secure) "https://" else plainScheme) + domain
                }
                if (url != null) {
                    openUrl(context, url)
                }
                return unit
            }
            else -> {
                showCookieWarning.value = false
                val secure = host.certificateId > 0
                if (!domain.startsWith("*")) {
                    url = (if (secure) "https://" else plainScheme) + domain
                }
                if (url != null) {
                    openUrl(context, url)
                }
                return unit
            }
        }
    }
}
