/*
 * Maps a small numeric variant to one composable screen in the hosts navigation area, giving every
 * screen the same controller and integer argument. A caller builds the object with those three
 * values and then calls Content during composition. The choice of screen is made when Content
 * runs, and it cannot change because all three values are vals.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.ui.access.AccessListEditor
import io.github.galtetor.npmmobile.ui.certificates.CertificateDetailScreen
import io.github.galtetor.npmmobile.ui.certificates.CustomCertificateScreen
import io.github.galtetor.npmmobile.ui.components.AppTopBar
import io.github.galtetor.npmmobile.ui.users.UserEditor

/**
 * variant picks the screen, and argument is passed to it. Values 8 and 9 both
 * show HostsScreen, and anything above 9 shows UserEditor.
 */
class HostRouteContent(
    val controller: NavHostController,
    val argument: Int,
    val variant: Byte,
) {
    /**
     * Defaults variant to 3, the certificate top bar.
     */
    constructor(argument: Int, controller: NavHostController) : this(controller, argument, 3)

    constructor(
        controller: NavHostController,
        argument: Int,
        changed: Int,
        variant: Byte,
    ) : this(
        controller, argument, variant,
    )

    @Suppress("CyclomaticComplexMethod")
    @Composable
    fun Content() {
        // Byte is signed, so a negative variant such as -1 matches no branch and falls through to
        // UserEditor.
        when (variant.toInt()) {
            0 -> DeadHostEditor(controller, argument)
            1 -> AccessListEditor(controller, argument)
            2 -> CertificateDetailScreen(controller, argument)
            // The title depends only on whether argument is 0.
            3 -> AppTopBar(
                if (argument == 0) "Custom certificate" else "Replace certificate files",
                { controller.navigateUp() },
            )

            // Variant 4 shows the full CustomCertificateScreen. Variant 3 above draws only a top
            // bar, whose back action calls navigateUp.
            4 -> CustomCertificateScreen(controller, argument)
            5 -> ProxyHostEditor(controller, argument)
            6 -> RedirectionHostEditor(controller, argument)
            7 -> StreamEditor(controller, argument)
            8 -> HostsScreen(controller, argument)
            9 -> HostsScreen(controller, argument)
            else -> UserEditor(controller, argument)
        }
    }
}
