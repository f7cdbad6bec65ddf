/*
 * Maps a navigation destination to its screen composable through one invokable class tagged by
 * `variant`. Every screen receives the shared `NavHostController`. Screens that need an id or tab
 * read it by decoding the back-stack entry into its typed route class. The byte tag and the route
 * class read in each branch must agree with how the destination was registered, or decoding the
 * entry fails.
 */
package io.github.galtetor.npmmobile.ui

import androidx.compose.animation.AnimatedContentScopeImpl
import androidx.compose.runtime.GapComposer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import io.github.galtetor.npmmobile.ui.access.AccessListEditor
import io.github.galtetor.npmmobile.ui.access.AccessListsScreen
import io.github.galtetor.npmmobile.ui.audit.AuditLogScreen
import io.github.galtetor.npmmobile.ui.certificates.CertificateDetailScreen
import io.github.galtetor.npmmobile.ui.certificates.CertificatesScreen
import io.github.galtetor.npmmobile.ui.certificates.CustomCertificateScreen
import io.github.galtetor.npmmobile.ui.certificates.NewLetsEncryptScreen
import io.github.galtetor.npmmobile.ui.dashboard.DashboardScreen
import io.github.galtetor.npmmobile.ui.hosts.DeadHostEditor
import io.github.galtetor.npmmobile.ui.hosts.HostsScreen
import io.github.galtetor.npmmobile.ui.hosts.ProxyHostEditor
import io.github.galtetor.npmmobile.ui.hosts.RedirectionHostEditor
import io.github.galtetor.npmmobile.ui.hosts.StreamEditor
import io.github.galtetor.npmmobile.ui.settings.AboutScreen
import io.github.galtetor.npmmobile.ui.settings.AppearanceScreen
import io.github.galtetor.npmmobile.ui.settings.DefaultSiteScreen
import io.github.galtetor.npmmobile.ui.settings.DiagnosticsScreen
import io.github.galtetor.npmmobile.ui.settings.MoreScreen
import io.github.galtetor.npmmobile.ui.settings.ProfileScreen
import io.github.galtetor.npmmobile.ui.settings.ServersScreen
import io.github.galtetor.npmmobile.ui.users.UserEditor
import io.github.galtetor.npmmobile.ui.users.UsersScreen

/** Navigation destination content; [variant] selects the screen to show. */
class MainShellRouteContent(
    val controller: NavHostController,
    val variant: Byte,
) : Function4<AnimatedContentScopeImpl, NavBackStackEntry, GapComposer, Int, Unit> {

    /**
     * Called per back-stack entry by the navigation host. No skip check is made, so the chosen
     * screen is composed on every call. Tags 0 to 20 pick a screen each, and 21 or any other value
     * shows the new Let's Encrypt screen.
     */
    override fun invoke(scope: AnimatedContentScopeImpl, entry: NavBackStackEntry, composer: GapComposer, changed: Int) {
        when (variant.toInt()) {
            0 -> DashboardScreen(controller, composer, 0)
            // `toRoute` rebuilds the typed route from the entry's arguments. Only its `id` is
            // passed on, so the screen reloads its own data from that id.
            1 -> CustomCertificateScreen(controller, entry.toRoute(CustomCertRoute::class).id, composer, 0)
            2 -> AccessListsScreen(controller, composer, 0)
            3 -> AccessListEditor(controller, entry.toRoute(AccessListRoute::class).id, composer, 0)
            4 -> UsersScreen(controller, composer, 0)
            5 -> UserEditor(controller, entry.toRoute(UserRoute::class).id, composer, 0)
            6 -> AuditLogScreen(controller, composer, 0)
            7 -> DefaultSiteScreen(controller, composer, 0)
            8 -> ProfileScreen(controller, composer, 0)
            9 -> AppearanceScreen(controller, composer, 0)
            10 -> ServersScreen(controller, composer, 0)
            // The hosts list opens on the tab stored in `HostsRoute`, so links to a specific host
            // type select it through the route instead of shared state.
            11 -> HostsScreen(controller, entry.toRoute(HostsRoute::class).tab, composer, 0)
            12 -> DiagnosticsScreen(controller, composer, 0)
            13 -> AboutScreen(controller, composer, 0)
            14 -> CertificatesScreen(controller, composer, 0)
            15 -> MoreScreen(controller, composer, 0)
            16 -> ProxyHostEditor(controller, entry.toRoute(ProxyHostRoute::class).id, composer, 0)
            17 -> RedirectionHostEditor(controller, entry.toRoute(RedirectionHostRoute::class).id, composer, 0)
            18 -> StreamEditor(controller, entry.toRoute(StreamRoute::class).id, composer, 0)
            19 -> DeadHostEditor(controller, entry.toRoute(DeadHostRoute::class).id, composer, 0)
            // Tag 20 is the last id-based route. The fallback branch after it takes no route
            // arguments.
            20 -> CertificateDetailScreen(controller, entry.toRoute(CertificateRoute::class).id, composer, 0)
            else -> NewLetsEncryptScreen(controller, composer, 0)
        }
    }
}
