/*
 * Maps each variant id to one composable: a top bar with a back action, a full screen that takes
 * the navigation controller, or the users floating action button. The content lambda is built once
 * per instance. invoke casts it to a two-argument function and passes on the composer and change
 * flags it receives, so calling code can treat this object as a composable lambda. Back actions
 * are remembered with controller as the key and are rebuilt only when a different controller
 * arrives.
 */
package io.github.galtetor.npmmobile.ui.users

import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.`NavController$$ExternalSyntheticLambda1`
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.ui.access.AccessListsScreen
import io.github.galtetor.npmmobile.ui.audit.AuditLogScreen
import io.github.galtetor.npmmobile.ui.certificates.CertificatesScreen
import io.github.galtetor.npmmobile.ui.certificates.NewLetsEncryptScreen
import io.github.galtetor.npmmobile.ui.components.AppTopBar
import io.github.galtetor.npmmobile.ui.dashboard.DashboardScreen
import io.github.galtetor.npmmobile.ui.settings.AboutScreen
import io.github.galtetor.npmmobile.ui.settings.AppearanceScreen
import io.github.galtetor.npmmobile.ui.settings.DefaultSiteScreen
import io.github.galtetor.npmmobile.ui.settings.DiagnosticsScreen
import io.github.galtetor.npmmobile.ui.settings.MoreScreen
import io.github.galtetor.npmmobile.ui.settings.ProfileScreen
import io.github.galtetor.npmmobile.ui.settings.ServersScreen

/**
 * Chooses a top bar, screen or button by variant. Any id outside 0–19 renders UsersScreen.
 */
internal class RouteScreenContent(
    private val controller: NavHostController,
    private val variant: Byte,
) : Function2<Any?, Any?, Unit> {
    /**
     * The Int argument is ignored; only variant selects the content.
     */
    constructor(controller: NavHostController, i: Int, variant: Byte) : this(controller, variant)

    // A composable lambda is invoked at runtime with the composer and the changed flags.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(param1: Any?, param2: Any?) {
        (content as Function2<Any?, Any?, Any?>).invoke(param1, param2)
    }

    /**
     * Built once per instance. invoke forwards the composer and changed flags, so this must stay a
     * composable with no parameters.
     */
    private val content: @Composable () -> Unit = {
        val controller = controller
        when (variant) {
            // Because remember is keyed on controller, the same UsersNavigation instance is kept
            // across recompositions, so AppTopBar is handed a stable onBack.
            0 -> AppTopBar(
                title = "Users",
                onBack = remember(controller) { UsersNavigation(controller, 0) },
            )
            // Screen variants receive the controller itself and do their own navigation.
            1 -> AccessListsScreen(controller)
            // The number passed to the NavController lambda is fixed for each top bar and is not
            // the variant. Here variant 2 passes 2, but variant 9 passes 15, variant 11 passes 17
            // and variant 13 passes 14.
            2 -> AppTopBar(
                title = "Access lists",
                onBack = remember(controller) { `NavController$$ExternalSyntheticLambda1`(controller, 2) },
            )
            3 -> AuditLogScreen(controller)
            4 -> NewLetsEncryptScreen(controller)
            5 -> AppTopBar(
                title = "Let's Encrypt certificate",
                onBack = remember(controller) { `NavController$$ExternalSyntheticLambda1`(controller, 5) },
            )
            6 -> CertificatesScreen(controller)
            7 -> DashboardScreen(controller)
            8 -> DiagnosticsScreen(controller)
            9 -> AppTopBar(
                title = "Appearance",
                onBack = remember(controller) { `NavController$$ExternalSyntheticLambda1`(controller, 15) },
            )
            10 -> AppearanceScreen(controller)
            11 -> AppTopBar(
                title = "About",
                onBack = remember(controller) { `NavController$$ExternalSyntheticLambda1`(controller, 17) },
            )
            12 -> AboutScreen(controller)
            13 -> AppTopBar(
                title = "Servers & accounts",
                onBack = remember(controller) { `NavController$$ExternalSyntheticLambda1`(controller, 14) },
            )
            14 -> ServersScreen(controller)
            // Variants 15, 17 and 18 are screens with no matching top-bar variant in this mapping.
            15 -> MoreScreen(controller)
            16 -> AppTopBar(
                title = "Default site",
                onBack = remember(controller) { `NavController$$ExternalSyntheticLambda1`(controller, 16) },
            )
            17 -> DefaultSiteScreen(controller)
            // variant is a Byte, so values from 20 up to 127 and all negative values go past these
            // branches to UsersScreen. Only 19 builds the button.
            18 -> ProfileScreen(controller)
            // The click handler uses UsersNavigation with id 1, while the Users top bar uses
            // id 0, so the two actions are different.
            19 -> FloatingActionButton(
                onClick = remember(controller) { UsersNavigation(controller, 1) },
                content = ComposableSingletonsUserScreens.lambda1455346307,
            )
            else -> UsersScreen(controller)
        }
    }
}
