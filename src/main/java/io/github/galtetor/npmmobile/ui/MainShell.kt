/*
 * Builds the signed-in app frame: a bottom navigation bar of tabs over a NavHost of typed routes.
 * MainShell follows the nav controller's back stack to find the current destination. It builds the
 * tab list, adding the SSL tab only when there is no user or the user can view certificates, and
 * checks whether the current destination matches any tab. It provides the session through
 * LocalSession and passes everything to MainShellContent, which draws the Scaffold, the bar and
 * the NavHost built by mainShellGraph. Every tab switch goes through navigateTopLevel, which saves
 * and restores each tab's back stack.
 */
package io.github.galtetor.npmmobile.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import io.github.galtetor.npmmobile.core.Section
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.data.SessionState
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
import io.github.galtetor.npmmobile.ui.theme.AppIcons
import io.github.galtetor.npmmobile.ui.users.UserEditor
import io.github.galtetor.npmmobile.ui.users.UsersScreen

/**
 * Reading this outside a provider throws with the message below, so only composables under
 * MainShell can call LocalSession.current. Being a static local, a new provided value recomposes
 * all of the provided content, not only the readers.
 */
val LocalSession = staticCompositionLocalOf<SessionState.SignedIn> {
    error("No SignedIn session provided to MainShell scope")
}

/**
 * Recomposes on every back stack change, rebuilding the tab list and the isTopLevel flag each
 * time.
 */
@Composable
fun MainShell(session: SessionState.SignedIn) {
    // The same controller is kept across recompositions, so the back stack survives them.
    val navController = rememberNavController()
    // Starts as null until the first entry is emitted; until then no tab is selected, isTopLevel
    // is false and the bar stays hidden.
    val backStack by navController.currentBackStackEntryFlow
        .collectAsState(initial = null)
    val currentDestination = backStack?.destination
    val user = session.user
    // List order is the bar's left-to-right order. Each entry holds a label, an icon, the route
    // opened on tap and a matcher that claims the destinations belonging to that tab.
    val topLevels = buildList {
        add(TopLevel("Dashboard", AppIcons.Dashboard, DashboardRoute.INSTANCE) { d ->
            d.hasRoute<DashboardRoute>()
        })
        // The tap route carries 0, which reaches HostsScreen as its tab argument unless a saved
        // stack is restored instead.
        add(TopLevel("Hosts", AppIcons.Hosts, HostsRoute(0)) { d ->
            d.hasRoute<HostsRoute>() || d.hasRoute<ProxyHostRoute>() ||
                d.hasRoute<RedirectionHostRoute>() || d.hasRoute<StreamRoute>() ||
                d.hasRoute<DeadHostRoute>()
        })
        // A null user counts as allowed. Without this tab, certificate destinations match no tab,
        // so isTopLevel is false on them and the bar hides.
        if (user == null || user.canView(Section.Certificates)) {
            add(TopLevel("SSL", AppIcons.Certificate, CertificatesRoute.INSTANCE) { d ->
                d.hasRoute<CertificatesRoute>() || d.hasRoute<CertificateRoute>() ||
                    d.hasRoute<NewLetsEncryptRoute>() || d.hasRoute<CustomCertRoute>()
            })
        }
        // This matcher covers every settings-style route, so each of those screens keeps More
        // highlighted.
        add(TopLevel("More", AppIcons.More, MoreRoute.INSTANCE) { d ->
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
        // The hierarchy holds the destination and its parent graphs, so a destination nested in a
        // graph still matches through its parent.
        currentDestination?.hierarchy?.any { d -> it.matches(d) } == true
    }
    // Read here and passed down explicitly, rather than read again inside MainShellContent.
    val graph = LocalGraph.current
    // Every screen in the NavHost below can read the session from LocalSession.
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

/**
 * Takes all navigation state as parameters and computes none of it, so it can be composed with
 * fixed values.
 */
@Composable
internal fun MainShellContent(
    session: SessionState.SignedIn,
    graph: AppGraph,
    isTopLevel: Boolean,
    topLevels: List<TopLevel>,
    currentDestination: NavDestination?,
    navController: NavHostController,
) {
    // Once local-network access is granted, the session is checked again and failed loads retried.
    LocalNetworkPermissionPrompt(session.account.address, SessionOrRefreshAction(graph, 1))
    // With zero content insets, the padding handed to the content is only the space the bottom bar
    // takes, and zero while the bar is hidden.
    Scaffold(
        bottomBar = {
            // The bar shows on the tabs' own screens only, not on the detail screens opened from them.
            if (isTopLevel) {
                // One item per TopLevel, in list order.
                NavigationBar {
                    topLevels.forEach { level ->
                        // A nested screen still highlights its parent tab.
                        val selected = currentDestination?.hierarchy?.any { level.matches(it) } == true
                        // The test tag comes from the label, for example "tab-Dashboard" or
                        // "tab-SSL".
                        NavigationBarItem(
                            selected = selected,
                            // Tapping the tab that is already selected does nothing.
                            onClick = { if (!selected) navigateTopLevel(navController, level.route) },
                            icon = { Icon(level.icon, null) },
                            label = { Text(level.label) },
                            modifier = Modifier.testTag("tab-" + level.label),
                        )
                    }
                }
            }
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding: PaddingValues ->
        // The padding is applied and consumed, so insets inside the screens don't add it again.
        NavHost(
            navController,
            DashboardRoute.INSTANCE,
            Modifier.padding(padding).consumeWindowInsets(padding),
            builder = mainShellGraph(navController),
        )
    }
}

// Destinations hosted by the main shell's NavHost.
internal fun mainShellGraph(
    navController: NavHostController,
): NavGraphBuilder.() -> Unit = {
    composable<DashboardRoute> { DashboardScreen(navController) }
    composable<HostsRoute> { HostsScreen(navController, it.toRoute<HostsRoute>().tab) }
    composable<ProxyHostRoute> { ProxyHostEditor(navController, it.toRoute<ProxyHostRoute>().id) }
    composable<RedirectionHostRoute> { RedirectionHostEditor(navController, it.toRoute<RedirectionHostRoute>().id) }
    composable<StreamRoute> { StreamEditor(navController, it.toRoute<StreamRoute>().id) }
    composable<DeadHostRoute> { DeadHostEditor(navController, it.toRoute<DeadHostRoute>().id) }
    composable<CertificatesRoute> { CertificatesScreen(navController) }
    composable<CertificateRoute> { CertificateDetailScreen(navController, it.toRoute<CertificateRoute>().id) }
    composable<NewLetsEncryptRoute> { NewLetsEncryptScreen(navController) }
    composable<CustomCertRoute> { CustomCertificateScreen(navController, it.toRoute<CustomCertRoute>().id) }
    composable<AccessListsRoute> { AccessListsScreen(navController) }
    composable<AccessListRoute> { AccessListEditor(navController, it.toRoute<AccessListRoute>().id) }
    composable<UsersRoute> { UsersScreen(navController) }
    composable<UserRoute> { UserEditor(navController, it.toRoute<UserRoute>().id) }
    composable<AuditLogRoute> { AuditLogScreen(navController) }
    composable<MoreRoute> { MoreScreen(navController) }
    composable<DefaultSiteRoute> { DefaultSiteScreen(navController) }
    composable<ProfileRoute> { ProfileScreen(navController) }
    composable<AppearanceRoute> { AppearanceScreen(navController) }
    composable<ServersRoute> { ServersScreen(navController) }
    composable<DiagnosticsRoute> { DiagnosticsScreen(navController) }
    composable<AboutRoute> { AboutScreen(navController) }
}

/**
 * Switches tabs so that each tab keeps its own back stack. For example, from Dashboard > Hosts >
 * ProxyHost, tapping SSL leaves Dashboard > Certificates. Tapping Hosts afterwards brings back
 * Hosts > ProxyHost.
 */
fun navigateTopLevel(
    navController: NavHostController,
    route: Any,
) {
    // The route is a typed route object such as HostsRoute(0), resolved against the graph
    // registered in mainShellGraph.
    navController.navigate(route) {
        // Pops everything above the graph's start destination, Dashboard here, and saves the
        // popped entries' state under this route so a later restore can rebuild them.
        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
        // Keeps a second copy of the route from being pushed when it is already on top.
        launchSingleTop = true
        // If a stack was saved for this route, it is restored in place of a fresh destination.
        // Otherwise the route is pushed new.
        restoreState = true
    }
}
