package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.ui.access.AccessListEditor
import io.github.galtetor.npmmobile.ui.certificates.CertificateDetailScreen
import io.github.galtetor.npmmobile.ui.certificates.CustomCertificateScreen
import io.github.galtetor.npmmobile.ui.components.AppTopBar
import io.github.galtetor.npmmobile.ui.users.UserEditor

/**
 * variant picks the screen, and constructor is passed to it as its argument. Values 8 and 9 both
 * show HostsScreen, and anything above 9 shows UserEditor.
 */
class HostRouteContent(
    val list: NavHostController,
    val constructor: Int,
    val variant: Byte,
) {
    /**
     * Defaults variant to 3, the certificate top bar.
     */
    constructor(constructor: Int, list: NavHostController) : this(list, constructor, 3)

    constructor(
        list: NavHostController,
        constructor: Int,
        changed: Int,
        variant: Byte,
    ) : this(
        list, constructor, variant,
    )

    @Suppress("CyclomaticComplexMethod")
    @Composable
    fun Content() {
        when (variant.toInt()) {
            0 -> DeadHostEditor(list, constructor)
            1 -> AccessListEditor(list, constructor)
            2 -> CertificateDetailScreen(list, constructor)
            // The title depends only on whether constructor is 0.
            3 -> AppTopBar(
                if (constructor == 0) "Custom certificate" else "Replace certificate files",
                { list.navigateUp() },
            )

            4 -> CustomCertificateScreen(list, constructor)
            5 -> ProxyHostEditor(list, constructor)
            6 -> RedirectionHostEditor(list, constructor)
            7 -> StreamEditor(list, constructor)
            8 -> HostsScreen(list, constructor)
            9 -> HostsScreen(list, constructor)
            else -> UserEditor(list, constructor)
        }
    }
}
