package io.github.galtetor.npmmobile.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import io.github.galtetor.npmmobile.core.Section
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.ui.theme.AppIcons

/**
 * Static local with no usable default: reading it outside the provider in MainShell throws.
 */
val LocalSession = staticCompositionLocalOf<SessionState.SignedIn> {
    error("No SignedIn session provided to MainShell scope")
}

@Composable
fun MainShell(session: SessionState.SignedIn) {
    val navController = rememberNavController()
    // Starts as null, so on the first frame no destination exists and isTopLevel is false.
    val backStack by navController.currentBackStackEntryFlow
        .collectAsState(initial = null)
    val currentDestination = backStack?.destination
    val user = session.user
    val topLevels = buildList {
        add(TopLevel("Dashboard", AppIcons.Dashboard, DashboardRoute) { d ->
            d.hasRoute<DashboardRoute>()
        })
        // Detail routes count as this tab too, so it stays selected while a host screen is open.
        add(TopLevel("Hosts", AppIcons.Hosts, HostsRoute(0)) { d ->
            d.hasRoute<HostsRoute>() || d.hasRoute<ProxyHostRoute>() ||
                d.hasRoute<RedirectionHostRoute>() || d.hasRoute<StreamRoute>() ||
                d.hasRoute<DeadHostRoute>()
        })
        // A null user still gets the SSL tab; it is hidden only when a known user lacks view
        // rights on Certificates.
        if (user == null || user.canView(Section.Certificates)) {
            add(TopLevel("SSL", AppIcons.Certificate, CertificatesRoute) { d ->
                d.hasRoute<CertificatesRoute>() || d.hasRoute<CertificateRoute>() ||
                    d.hasRoute<NewLetsEncryptRoute>() || d.hasRoute<CustomCertRoute>()
            })
        }
        add(TopLevel("More", AppIcons.More, MoreRoute) { d ->
            d.hasRoute<MoreRoute>() || d.hasRoute<AccessListsRoute>() ||
                d.hasRoute<AccessListRoute>() || d.hasRoute<UsersRoute>() ||
                d.hasRoute<UserRoute>() || d.hasRoute<AuditLogRoute>() ||
                d.hasRoute<DefaultSiteRoute>() || d.hasRoute<ProfileRoute>() ||
                d.hasRoute<AppearanceRoute>() || d.hasRoute<ServersRoute>() ||
                d.hasRoute<DiagnosticsRoute>() || d.hasRoute<AboutRoute>()
        })
    }
    // True when any destination in the current hierarchy belongs to a top-level tab.
    val isTopLevel = topLevels.any {
        // The hierarchy includes parent graphs, and `== true` turns a null destination into false.
        currentDestination?.hierarchy?.any { d -> it.matches(d) } == true
    }
    val graph = LocalGraph.current
    // Everything composed below here can read the session through LocalSession.
    CompositionLocalProvider(LocalSession provides session) {
        MainShellContent(
            session = session,
            graph = graph,
            isTopLevel = isTopLevel,
            topLevels = topLevels,
            currentDestination = currentDestination,
            navController = navController,
        )
    }
}

// Destinations hosted by the main shell's NavHost.
internal fun mainShellGraph(
    navController: NavHostController,
): NavGraphBuilder.() -> Unit = {
    composable<DashboardRoute> { navController.DashboardRouteContent() }
    composable<HostsRoute> { navController.HostsRouteContent() }
    composable<CertificatesRoute> { navController.CertificatesRouteContent() }
    composable<MoreRoute> { navController.MoreRouteContent() }
    composable<ProxyHostRoute> { navController.ProxyHostRouteContent() }
    composable<RedirectionHostRoute> { navController.RedirectionHostRouteContent() }
    composable<StreamRoute> { navController.StreamRouteContent() }
    composable<DeadHostRoute> { navController.DeadHostRouteContent() }
    composable<CertificateRoute> { navController.CertificateRouteContent() }
    composable<NewLetsEncryptRoute> { navController.NewLetsEncryptRouteContent() }
    composable<CustomCertRoute> { navController.CustomCertRouteContent() }
    composable<AccessListsRoute> { navController.AccessListsRouteContent() }
    composable<AccessListRoute> { navController.AccessListRouteContent() }
    composable<UsersRoute> { navController.UsersRouteContent() }
    composable<UserRoute> { navController.UserRouteContent() }
    composable<AuditLogRoute> { navController.AuditLogRouteContent() }
    composable<DefaultSiteRoute> { navController.DefaultSiteRouteContent() }
    composable<ProfileRoute> { navController.ProfileRouteContent() }
    composable<AppearanceRoute> { navController.AppearanceRouteContent() }
    composable<ServersRoute> { navController.ServersRouteContent() }
    composable<DiagnosticsRoute> { navController.DiagnosticsRouteContent() }
    composable<AboutRoute> { navController.AboutRouteContent() }
}

fun navigateTopLevel(
    navController: NavHostController,
    route: Any,
) {
    navController.navigate(route) {
        // Popping to the start destination with saveState keeps tab switches from stacking
        // screens, and stores the left tab's back stack so restoreState can bring it back later.
        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
        // Reselecting the current tab reuses its top entry instead of pushing a duplicate.
        launchSingleTop = true
        restoreState = true
    }
}
