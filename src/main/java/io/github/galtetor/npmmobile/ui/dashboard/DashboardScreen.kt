/*
 * Builds the signed-in dashboard from the repository's cached resources: a report of host counts,
 * four per-kind host lists, certificates and a version check, each collected as lifecycle-aware
 * state. On first show, and again when the account or user changes, it refreshes them through
 * refreshAll; pull-to-refresh and the error card's retry call it too. The collected lists feed an
 * Attention section of offline hosts and soon-expiring certificates, and the report feeds an
 * Overview grid of per-kind counts. Each row navigates with openAbove, so the Dashboard stays the
 * root of its own tab.
 */
package io.github.galtetor.npmmobile.ui.dashboard

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.core.Certificate
import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.core.HostReport
import io.github.galtetor.npmmobile.core.HostStatus
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.core.Section
import io.github.galtetor.npmmobile.core.User
import io.github.galtetor.npmmobile.core.VersionCheck
import io.github.galtetor.npmmobile.data.Repository
import io.github.galtetor.npmmobile.data.Resource
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.ui.CertificateRoute
import io.github.galtetor.npmmobile.ui.DashboardRoute
import io.github.galtetor.npmmobile.ui.ExpiryLevel
import io.github.galtetor.npmmobile.ui.HostsRoute
import io.github.galtetor.npmmobile.ui.LocalGraph
import io.github.galtetor.npmmobile.ui.LocalSession
import io.github.galtetor.npmmobile.ui.components.AppTopBar
import io.github.galtetor.npmmobile.ui.components.ErrorCard
import io.github.galtetor.npmmobile.ui.expiryOf
import io.github.galtetor.npmmobile.ui.hosts.editRoute
import io.github.galtetor.npmmobile.ui.hosts.icon
import io.github.galtetor.npmmobile.ui.hosts.label
import io.github.galtetor.npmmobile.ui.openUrl
import io.github.galtetor.npmmobile.ui.settings.SuperAdminCard
import io.github.galtetor.npmmobile.ui.theme.AppIcons
import io.github.galtetor.npmmobile.ui.theme.LocalStatusColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(controller: NavHostController) {
    val graph = LocalGraph.current
    val repository = graph.repository
    // The cast throws unless the current session is SignedIn, so this screen may only be composed
    // after sign-in.
    val session = LocalSession.current as SessionState.SignedIn
    val user = session.user
    val report by repository.report.state.collectAsStateWithLifecycle()
    val proxy by repository.proxyHosts.state.collectAsStateWithLifecycle()
    val redirection by repository.redirectionHosts.state.collectAsStateWithLifecycle()
    val stream by repository.streams.state.collectAsStateWithLifecycle()
    val dead by repository.deadHosts.state.collectAsStateWithLifecycle()
    val certificates by repository.certificates.state.collectAsStateWithLifecycle()
    val updateCheck by repository.versionCheck.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on both the account id and the user id, which may be null, so switching accounts or
    // reloading the user re-runs the fetch; a recomposition with the same keys does not.
    LaunchedEffect(session.account.id, user?.id) {
        refreshAll(repository, user)
    }
    val topBarState = rememberTopAppBarState()
    // enterAlways hides the bar as the list scrolls down and shows it on any upward scroll; the
    // nestedScroll modifier below feeds it the list's scroll events.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(topBarState)
    Scaffold(
        topBar = { TopBar(session, scrollBehavior) },
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = report.loading,
            onRefresh = { refreshAll(repository, user) },
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.fillMaxSize(),
            ) {
            item { SuperAdminCard(session, user) }
            // The update card appears only when a version check has loaded and reports an update;
            // a failed or pending check adds nothing.
            updateCheck.data?.takeIf { it.updateAvailable }?.let { check ->
                item { UpdateRow(context, check) }
            }
            // Only the report's error is shown here; errors from the host, certificate or version
            // resources are not surfaced on this screen.
            report.error?.let { error ->
                item { ErrorRow(error, repository, user) }
            }

            // A list whose data is null, because it is still loading, failed or was never
            // refreshed for a hidden section, is dropped rather than counted; for example 3 proxy
            // hosts with every other list null gives 3 hosts.
            val hosts = listOf(proxy.data, redirection.data, stream.data, dead.data).filterNotNull().flatten()
            val offline = hosts.filter { it.status == HostStatus.Offline }
            val disabledCount = hosts.count { it.status == HostStatus.Disabled }
            val certs = certificates.data ?: emptyList()
            // Incomplete certificates are skipped even when their date is near; the rest are kept
            // at the Critical, Soon or Expired level and ordered with the earliest expiry first.
            val expiringCerts = certs.filter {
                !it.isIncomplete && expiryOf(it.expiresAt).level in setOf(ExpiryLevel.Critical, ExpiryLevel.Soon, ExpiryLevel.Expired)
            }.sortedBy { it.expiresAt }
            val withIssues = offline.isNotEmpty() || expiringCerts.isNotEmpty()

            item { Text("Attention", style = MaterialTheme.typography.titleMedium) }

            // The "All good" card appears only when both lists above are empty; disabled hosts
            // never count as issues and only add a note.
            if (!withIssues) {
                item {
                    // For example a count of 1 gives " (1 disabled host)", 3 gives " (3 disabled
                    // hosts)" and 0 gives an empty note.
                    val disabledNote = if (disabledCount > 0) " ($disabledCount disabled host${if (disabledCount != 1) "s" else ""})" else ""
                    AttentionRow(
                        icon = AppIcons.CheckCircle,
                        color = LocalStatusColors.current.online,
                        title = "All good",
                        text = "No offline hosts and no certificates expiring in the next 3 weeks.$disabledNote",
                        onClick = {},
                    )
                }
            }
            // Keys join a prefix, the host kind and the id, so hosts of different kinds that share
            // an id, and certificates, get distinct keys in the lazy list.
            offline.forEach { host ->
                item(key = "off-${host.kind}-${host.id}") { HostRow(host, controller) }
            }
            expiringCerts.forEach { cert ->
                item(key = "cert-${cert.id}") { CertificateRow(cert, controller) }
            }

            item { Text("Overview", style = MaterialTheme.typography.titleMedium) }
            item { ReportRow(report, controller) }
            }
        }
    }
}

/** Re-fetch the dashboard; host and certificate lists only for sections the user can see. */
private fun refreshAll(repository: Repository, user: User?) {
    repository.report.refresh()
    repository.versionCheck.refresh()
    // A null user means no permissions are known, so every section is refreshed; with a user,
    // lists for sections it cannot view are left untouched, and their data stays as it was.
    if (user?.canView(Section.ProxyHosts) ?: true) repository.proxyHosts.refresh()
    if (user?.canView(Section.RedirectionHosts) ?: true) repository.redirectionHosts.refresh()
    if (user?.canView(Section.Streams) ?: true) repository.streams.refresh()
    if (user?.canView(Section.DeadHosts) ?: true) repository.deadHosts.refresh()
    if (user?.canView(Section.Certificates) ?: true) repository.certificates.refresh()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TopBar(session: SessionState.SignedIn, scrollBehavior: TopAppBarScrollBehavior) {
    // The subtitle shows the signed-in account's host, so the user can tell which server the
    // figures belong to.
    AppTopBar("Dashboard", subtitle = session.account.host, scrollBehavior = scrollBehavior)
}

@Composable
private fun UpdateRow(context: Context, check: VersionCheck) {
    // Tapping opens the release page for the latest version string from the check.
    Card(onClick = { openUrl(context, "https://github.com/NginxProxyManager/nginx-proxy-manager/releases/tag/${check.latest}") }) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(AppIcons.Update, contentDescription = null)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text("NPM ${check.latest} is available", style = MaterialTheme.typography.titleSmall)
                Text("This server runs ${check.current}. Tap for release notes.", style = MaterialTheme.typography.bodySmall)
            }
            Icon(AppIcons.OpenInNew, contentDescription = null, Modifier.size(18.dp))
        }
    }
}

@Composable
private fun ErrorRow(message: String, repository: Repository, user: User?) {
    // Retry re-runs the whole refresh, not just the failed report.
    ErrorCard(message, onRetry = { refreshAll(repository, user) })
}

@Composable
private fun ReportRow(report: Resource<HostReport>, controller: NavHostController) {
    // Null until the report has loaded, so every tile then shows a dash instead of a number.
    val counts = report.data
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The exhaustive when below names four kinds, so chunking by two gives two rows of two
        // tiles; weight(1f) splits each row evenly.
        HostKind.entries.chunked(2).forEach { kinds ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                kinds.forEach { kind ->
                    val count = counts?.let {
                        when (kind) {
                            HostKind.Proxy -> it.proxy
                            HostKind.Redirection -> it.redirection
                            HostKind.Stream -> it.stream
                            HostKind.Dead -> it.dead
                        }
                    }
                    StatTile(label(kind), count, icon(kind), MaterialTheme.colorScheme.primary, Modifier.weight(1f)) {
                        // The tab is chosen by the kind's ordinal, so reordering HostKind entries
                        // changes which tab each tile opens.
                        controller.openAbove(HostsRoute(kind.ordinal))
                    }
                }
            }
        }
    }
}

@Composable
private fun HostRow(host: NpmHost, controller: NavHostController) {
    AttentionRow(
        icon = AppIcons.Error,
        color = LocalStatusColors.current.offline,
        title = host.title,
        text = host.nginxError ?: "Offline",
        onClick = { controller.openAbove(editRoute(host.kind, host.id)) },
    )
}

@Composable
private fun CertificateRow(cert: Certificate, controller: NavHostController) {
    val expiry = expiryOf(cert.expiresAt)
    val colors = LocalStatusColors.current
    AttentionRow(
        icon = AppIcons.Certificate,
        color = if (expiry.level == ExpiryLevel.Soon) colors.warning else colors.offline,
        title = cert.displayName,
        text = expiry.text,
        onClick = { controller.openAbove(CertificateRoute(cert.id)) },
    )
}

// Opens [route] above the Dashboard. The pop to the Dashboard with saveState first records the
// Dashboard's own stack as empty, so its tab brings back the Dashboard, not the screen opened here.
private fun NavHostController.openAbove(route: Any) = navigate(route) { popUpTo<DashboardRoute> { saveState = true } }

@Composable
private fun AttentionRow(icon: ImageVector, color: Color, title: String, text: String, onClick: () -> Unit) {
    // The whole card is clickable; the "All good" card passes an empty lambda, so a tap on it does
    // nothing.
    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
        modifier = Modifier.clickable(onClick = onClick),
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = color)
            Spacer(Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f)) {
                // Title and text are clipped with an ellipsis at one and two lines, so long host
                // names or error output keep every row compact.
                Text(title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

@Composable
private fun StatTile(title: String, value: Int?, icon: ImageVector, color: Color, modifier: Modifier, onClick: () -> Unit) {
    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
        modifier = modifier.clickable(onClick = onClick),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Icon(icon, contentDescription = null, tint = color)
            Spacer(Modifier.height(12.dp))
            // A null count renders as an en dash instead of 0, so an unloaded report is not
            // mistaken for an empty server.
            Text(value?.toString() ?: "–", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
            Text(title, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
