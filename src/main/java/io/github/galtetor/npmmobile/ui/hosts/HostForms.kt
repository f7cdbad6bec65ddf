/*
 * Compose screens for NPM hosts: HostsScreen pages through the host kinds the user may view, and
 * each page's HostList reads the repository's cached list for that kind, filters it by the search
 * text and sorts it. HostEditorScaffold wraps every host editor, driven by a HostEditorViewModel
 * whose loading, loadError, busy, message, finished and snapshot values decide what is drawn and
 * when the screen pops. SslSection and LetsEncryptOptionsForm edit an SslForm in place, with
 * `covers` checking whether a certificate's names cover the host's domains. The small `when`
 * helpers map a HostKind to its icon, names and edit route, and a null session user is treated as
 * having full rights throughout.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.core.Certificate
import io.github.galtetor.npmmobile.core.CertificateRef
import io.github.galtetor.npmmobile.core.DeadHost
import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.core.HostStatus
import io.github.galtetor.npmmobile.core.NpmDates
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.core.ProxyHost
import io.github.galtetor.npmmobile.core.RedirectionHost
import io.github.galtetor.npmmobile.core.Section
import io.github.galtetor.npmmobile.core.Stream
import io.github.galtetor.npmmobile.ui.DeadHostRoute
import io.github.galtetor.npmmobile.ui.Format
import io.github.galtetor.npmmobile.ui.LocalGraph
import io.github.galtetor.npmmobile.ui.LocalSession
import io.github.galtetor.npmmobile.ui.ProxyHostRoute
import io.github.galtetor.npmmobile.ui.RedirectionHostRoute
import io.github.galtetor.npmmobile.ui.StreamRoute
import io.github.galtetor.npmmobile.ui.components.AppTopBar
import io.github.galtetor.npmmobile.ui.components.BusyDialog
import io.github.galtetor.npmmobile.ui.components.ConfirmDialog
import io.github.galtetor.npmmobile.ui.components.DropdownField
import io.github.galtetor.npmmobile.ui.components.ErrorCard
import io.github.galtetor.npmmobile.ui.components.FormCard
import io.github.galtetor.npmmobile.ui.components.FormTextField
import io.github.galtetor.npmmobile.ui.components.InfoBanner
import io.github.galtetor.npmmobile.ui.components.LoadingBox
import io.github.galtetor.npmmobile.ui.components.NumberField
import io.github.galtetor.npmmobile.ui.components.SectionHeader
import io.github.galtetor.npmmobile.ui.components.SegmentedPicker
import io.github.galtetor.npmmobile.ui.components.StatusDot
import io.github.galtetor.npmmobile.ui.components.SwitchRow
import io.github.galtetor.npmmobile.ui.expiryOf
import io.github.galtetor.npmmobile.ui.theme.AppIcons
import io.github.galtetor.npmmobile.ui.theme.LocalStatusColors
import java.util.Locale

/** One host in a list; tapping opens it, the menu holds the quick actions. */
@Composable
fun HostCard(
    host: NpmHost,
    busy: Boolean,
    canManage: Boolean,
    onEdit: () -> Unit,
    onToggle: () -> Unit,
    onDelete: () -> Unit,
) {
    // Passed down unchanged to the list item content.
    val context = LocalContext.current
    // Each card remembers its own flag, so only the tapped card's menu opens.
    val menuExpanded = remember { mutableStateOf(false) }
    // A tap anywhere on the card calls onEdit. The test tag includes the host id, e.g. "host-7"
    // for id 7.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onEdit).testTag("host-${host.id}"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        // The card only supplies the surface; the status colours, menu flag, rights and all three
        // callbacks are forwarded as they are.
        HostListItemContent(
            host, busy, LocalStatusColors.current, menuExpanded, context, canManage, onEdit, onToggle, onDelete,
        )
    }
}

/** Top bar, snackbar, back/discard handling and delete confirmation shared by the host editors. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun HostEditorScaffold(
    navController: NavHostController,
    model: HostEditorViewModel,
    tabs: List<String>,
    subtitle: String? = null,
    content: @Composable ColumnScope.(tab: Int) -> Unit,
) {
    // Used only by the "Open in browser" menu action.
    val context = LocalContext.current
    // The kind picks the permission section and the nouns used in the title, banner and delete
    // dialog.
    val kind = model.kind
    // LocalSession is provided only while signed in, so this screen must only be shown while
    // signed in. A null user is treated as having full rights in this file.
    val user = LocalSession.current.user
    // canManage gates the Save button, the Enable/Disable and Delete menu items, the discard
    // prompt and the read-only banner.
    val canManage = user?.canManage(kind.section) ?: true
    // Saveable, so the chosen tab survives configuration changes.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // Kept as a MutableState object rather than a delegate because OpenInBrowserAction takes the
    // state itself to close the menu.
    val menuExpanded = remember { mutableStateOf(false) }
    // Plain `remember`, so an open delete or discard dialog is not restored after a configuration
    // change, unlike the tab.
    var confirmDelete by remember { mutableStateOf(false) }
    var confirmDiscard by remember { mutableStateOf(false) }
    // Shared by the message effect below and the Scaffold's snackbar slot.
    val snackbar = remember { SnackbarHostState() }
    // Keyed on `finished`, so the screen pops once each time it turns true, e.g. after a save or
    // delete completes.
    LaunchedEffect(model.finished) {
        if (model.finished) navController.popBackStack()
    }
    // The effect restarts only when `message` changes, so the same text set twice in a row is
    // shown once.
    LaunchedEffect(model.message) {
        model.message?.let { snackbar.showSnackbar(it) }
    }
    // Runs for the top bar's back arrow and applies the same test as the BackHandler below,
    // evaluated at tap time. A read-only user with changed fields leaves without a prompt.
    val onBack: () -> Unit = {
        val initial = model.initialSnapshot
        if (canManage && initial != null && initial != model.snapshot()) {
            confirmDiscard = true
        } else {
            navController.popBackStack()
        }
    }
    // Read on every recomposition, so the BackHandler is switched on and off as the form changes
    // and snapshot() is compared each time.
    val initial = model.initialSnapshot
    // Unsaved edits: ask before leaving.
    BackHandler(enabled = initial != null && initial != model.snapshot() && canManage) {
        confirmDiscard = true
    }
    // Id 0 means a new host. Read-only users get the bare noun with a capital, e.g. "Proxy host".
    val title = when {
        // The new-host case is checked first, so a read-only user on id 0 still sees "New stream"
        // rather than "Stream".
        model.id == 0 -> "New " + singular(kind)
        !canManage -> singular(kind).replaceFirstChar { it.uppercase() }
        else -> "Edit " + singular(kind)
    }

    Scaffold(
        topBar = {
            Column {
                AppTopBar(title, onBack, subtitle) {
                    // Save is hidden while loading or after a load error. It stays disabled while
                    // `busy` holds text, which blocks a second save during a running operation.
                    if (canManage && model.loadError == null && !model.loading) {
                        TextButton(
                            onClick = {
                                // Shows the first tab with an error; save() then marks the fields.
                                model.firstInvalidTab()?.let { tab = it }
                                model.save()
                            },
                            modifier = Modifier.testTag("save"),
                            enabled = model.busy == null,
                        ) { Text("Save") }
                    }
                    // The menu needs the loaded host, so a new host has none.
                    val host = model.host
                    if (host != null) {
                        // The Box anchors the dropdown menu to the overflow button.
                        Box {
                            IconButton(onClick = { menuExpanded.value = true }) {
                                Icon(AppIcons.MoreVert, contentDescription = "More actions")
                            }
                            DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }) {
                                // Shown only when a subtitle is given, and to read-only users as
                                // well. The subtitle, host, context and menu flag go to
                                // OpenInBrowserAction as variant 0.
                                if (subtitle != null) {
                                    DropdownMenuItem(
                                        text = { Text("Open in browser") },
                                        onClick = OpenInBrowserAction(subtitle, host, context, menuExpanded, 0),
                                        leadingIcon = { Icon(AppIcons.OpenInNew, contentDescription = null) },
                                    )
                                }
                                if (canManage) {
                                    // The label follows host.enabled, e.g. an enabled host shows
                                    // "Disable" and calls setEnabled(false). `busy` is set before
                                    // the call so the BusyDialog appears at once.
                                    DropdownMenuItem(
                                        text = { Text(if (host.enabled) "Disable" else "Enable") },
                                        onClick = {
                                            menuExpanded.value = false
                                            model.busy = if (host.enabled) "Disabling…" else "Enabling…"
                                            model.setEnabled(!host.enabled)
                                        },
                                        leadingIcon = { Icon(AppIcons.Power, contentDescription = null) },
                                    )
                                    HorizontalDivider()
                                    // Only raises the confirmation dialog below; nothing is
                                    // deleted from the menu itself.
                                    DropdownMenuItem(
                                        text = { Text("Delete", color = MaterialTheme.colorScheme.error) },
                                        onClick = {
                                            menuExpanded.value = false
                                            confirmDelete = true
                                        },
                                        leadingIcon = {
                                            Icon(AppIcons.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error)
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
                // A single-tab editor shows no tab row, and neither does one still loading.
                if (tabs.size > 1 && !model.loading && model.loadError == null) {
                    // The selected index is the saveable `tab`, and tapping a tab updates it,
                    // which recomposes the content with that index.
                    PrimaryTabRow(selectedTabIndex = tab) {
                        tabs.forEachIndexed { index, name ->
                            Tab(selected = tab == index, onClick = { tab = index }, text = { Text(name) })
                        }
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        val loadError = model.loadError
        when {
            // Loading wins over a load error. Retrying calls model.start() again.
            model.loading -> LoadingBox(Modifier.padding(padding))
            loadError != null -> Column(Modifier.padding(padding).padding(16.dp)) {
                ErrorCard(loadError.message, onRetry = { model.start() })
            }
            else -> Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Only on the first tab, and only once a host is loaded, so a new host shows no
                // status header.
                model.host?.let { if (tab == 0) HostStatusHeader(it) }
                // A save error stays visible on whichever tab is selected.
                model.saveError?.let { ErrorCard(it.message, details = it.details) }
                if (!canManage) {
                    InfoBanner(
                        "Your NPM user can view but not change ${label(kind).lowercase(Locale.ROOT)}.",
                        AppIcons.Lock,
                    )
                }
                // The caller's content decides which fields to draw for the selected tab index.
                content(tab)
                Spacer(Modifier.height(48.dp))
            }
        }
    }

    // Drawn after the Scaffold whenever `busy` holds text, covering the editor until it is
    // cleared.
    model.busy?.let { BusyDialog(it) }

    if (confirmDelete) {
        // Confirming calls model.delete(); dismissing only clears confirmDelete.
        ConfirmDialog(
            "Delete ${singular(kind)}?",
            "\"${model.host?.title}\" will be removed from NPM and nginx. This can't be undone.",
            "Delete",
            { model.delete() },
            { confirmDelete = false },
            true,
        )
    }
    if (confirmDiscard) {
        // Discarding pops straight away without calling save, so the unsaved edits are dropped.
        ConfirmDialog(
            "Discard changes?",
            "Your changes haven't been saved.",
            "Discard",
            { navController.popBackStack() },
            { confirmDiscard = false },
            true,
        )
    }
}

/** The hosts of one [kind], filtered by [query], with pull to refresh and delete confirmation. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HostList(
    kind: HostKind,
    query: String,
    navController: NavHostController,
    actions: HostActionsViewModel,
    canManage: Boolean,
) {
    // The repository keeps one cached list per kind, shared with other screens that read it.
    val cached = LocalGraph.current.repository.hosts(kind)
    // Kept as a State object because HostsListContent takes it whole, while `resource` reads its
    // current value here.
    val state = cached.state.collectAsStateWithLifecycle()
    val resource by state
    // Runs on first composition and again whenever the kind changes.
    LaunchedEffect(kind) { cached.ensure() }
    val pendingDelete = remember { mutableStateOf<NpmHost?>(null) }
    // Trimmed and lower-cased with `Locale.ROOT`, so matching does not depend on the device
    // locale. An empty needle keeps every host.
    val needle = query.trim().lowercase(Locale.ROOT)
    // Null data, meaning nothing is loaded yet, filters as an empty list. Hosts that are not
    // disabled sort first, because false orders before true, and then by title ignoring case:
    // enabled "b", disabled "a" and enabled "A" give "A", "b", "a". For example, the query " API "
    // becomes "api" and matches a proxy host for "api.example.com".
    val hosts = (resource.data ?: emptyList()).filter { host ->
        if (needle.isEmpty()) return@filter true
        // Each type is searched by its own fields: a stream by its ports, forwarding host and
        // protocols, and a redirection by its HTTP code among others.
        val text = when (host) {
            is ProxyHost ->
                "${host.domainNames.joinToString(" ")} ${host.target} ${host.accessList?.name ?: ""}"
            is RedirectionHost ->
                "${host.domainNames.joinToString(" ")} ${host.target} ${host.forwardHttpCode}"
            is Stream ->
                "${host.incomingPort} ${host.forwardingHost}:${host.forwardingPort} ${host.protocols}"
            is DeadHost -> host.domainNames.joinToString(" ")
        }
        text.lowercase(Locale.ROOT).contains(needle)
    }.sortedWith(
        compareBy<NpmHost> { it.status == HostStatus.Disabled }.thenBy { it.title.lowercase(Locale.ROOT) },
    )

    // The refresh spinner shows only when a reload runs over data already shown. A first load with
    // no data does not show it.
    PullToRefreshBox(
        isRefreshing = resource.loading && resource.data != null,
        onRefresh = { cached.refresh() },
        modifier = Modifier.fillMaxSize(),
    ) {
        // An empty list says why: nothing matches the search, or there is no host of this kind yet.
        val (emptyTitle, emptyMessage) = if (needle.isNotEmpty()) {
            "No matches" to "Nothing matches \"$query\"."
        } else {
            "No ${label(kind).lowercase(Locale.ROOT)} yet" to if (canManage) "Tap + to add one." else null
        }
        // Builds the list content from the values above and invokes it at once. The content also
        // receives pendingDelete, which the dialog below reads.
        with(
            HostsListContent(
                state, needle, navController, kind, cached, actions, emptyTitle, emptyMessage, hosts, canManage,
                pendingDelete,
            ),
        ) { invoke() }
    }

    // The local copy lets the null check smart-cast and fixes which host the confirm action
    // deletes.
    val toDelete = pendingDelete.value
    if (toDelete != null) {
        // Confirming calls actions.delete for the host captured above. Dismissing sets
        // pendingDelete back to null, which closes the dialog.
        ConfirmDialog(
            "Delete ${singular(kind)}?",
            "\"${toDelete.title}\" will be removed from NPM and nginx. This can't be undone.",
            "Delete",
            { actions.delete(toDelete) },
            { pendingDelete.value = null },
            true,
        )
    }
}

/** Status and creation date of a host; offline hosts also show nginx's error. */
@Composable
fun HostStatusHeader(host: NpmHost) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        StatusDot(host.status, null)
        Spacer(Modifier.width(8.dp))
        Text(
            when (host.status) {
                // The `when` is exhaustive over HostStatus, so a new status needs a label here.
                HostStatus.Online -> "Online"
                HostStatus.Offline -> "Offline"
                HostStatus.Disabled -> "Disabled"
            },
            style = MaterialTheme.typography.labelLarge,
        )
        // The weighted spacer takes the free width and pushes the creation date to the row's end.
        Spacer(Modifier.weight(1f))
        // Every host type carries its own `createdOn`, hence the exhaustive match over the types.
        val createdOn = when (host) {
            is ProxyHost -> host.createdOn
            is RedirectionHost -> host.createdOn
            is Stream -> host.createdOn
            is DeadHost -> host.createdOn
        }
        // The stored date string is parsed by NpmDates.parse and then formatted for display by
        // Format.date.
        Text(
            "Created " + Format.date(NpmDates.parse(createdOn)),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // Only offline hosts carry an nginx error worth showing. Disabled hosts are left out.
    if (host.status == HostStatus.Offline) {
        // The nginx error text is passed to the card as its details.
        ErrorCard(
            "nginx rejected the configuration for this host, so it isn't served.",
            Modifier,
            host.nginxError,
            null,
            true,
        )
    }
}

/** One page per host kind the user may view. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HostsScreen(navController: NavHostController, initialKind: Int) {
    val graph = LocalGraph.current
    val user = LocalSession.current.user
    // Only kinds the user may view get a page. A null user sees all kinds.
    val kinds = HostKind.entries.filter { kind -> user?.canView(kind.section) ?: true }
    // `viewModel` with an initializer reuses the same HostActionsViewModel for this screen's
    // owner, so it outlives recompositions and configuration changes.
    val actions = viewModel { HostActionsViewModel(graph) }
    val snackbar = remember { SnackbarHostState() }
    // Handed to the top bar for the coroutines it launches.
    val scope = rememberCoroutineScope()
    // `initialKind` is a `HostKind` ordinal, not a page index, and pages hold only the kinds the
    // user may view. If that kind is hidden or out of range, `indexOfFirst` gives -1 and the pager
    // starts on page 0.
    val initialPage = kinds.indexOfFirst { it.ordinal == initialKind }.coerceAtLeast(0)
    // The page count is read from `kinds`, so the pager follows the filtered list.
    val pagerState = rememberPagerState(initialPage = initialPage) { kinds.size }
    // Both the search text and the search mode are saveable, so they survive configuration
    // changes.
    val query = rememberSaveable { mutableStateOf("") }
    val searching = rememberSaveable { mutableStateOf(false) }
    // Shows the actions' messages, e.g. from a delete. As in the editor, the same text twice in a
    // row is shown once.
    LaunchedEffect(actions.message) {
        actions.message?.let { snackbar.showSnackbar(it) }
    }

    // Returns before any pager or `kinds[...]` indexing, which would fail on an empty list.
    if (kinds.isEmpty()) {
        Scaffold(
            topBar = { AppTopBar("Hosts") },
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("You can't view any hosts.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        return
    }

    // The clamp keeps the index valid if `kinds` shrinks while the pager still holds an older page
    // number.
    val current = kinds[pagerState.currentPage.coerceIn(0, kinds.size - 1)]
    Scaffold(
        topBar = { HostsTopBar(query, searching, pagerState, kinds, graph, scope)() },
        snackbarHost = { SnackbarHost(snackbar) },
        floatingActionButton = {
            if (user?.canManage(current.section) ?: true) {
                // Id 0 opens the editor for a new host.
                FloatingActionButton(onClick = { navController.navigate(editRoute(current, 0)) }) {
                    // The icon and description follow the current page, e.g. "New redirection
                    // host".
                    Icon(icon(current), contentDescription = "New ${singular(current)}")
                }
            }
        },
    ) { padding ->
        HostsPager(pagerState, kinds, navController, actions, user, query)(padding)
    }
}

/**
 * Shows the certificate dropdown and, unless hideOptions is set, the SSL switches. Every change is
 * written straight into `form`, and validation messages appear only when showValidation is true.
 */
@Composable
fun SslSection(
    form: SslForm,
    domains: List<String>,
    showValidation: Boolean,
    isNew: Boolean = false,
    allowRequest: Boolean = true,
    hideOptions: Boolean = false,
) {
    val graph = LocalGraph.current
    val session = LocalSession.current
    // Requesting a new certificate needs both the caller's `allowRequest` and manage rights on
    // certificates.
    val canRequest = allowRequest && (session.user?.canManage(Section.Certificates) ?: true)
    // The certificate cache is shared through the repository, and this collector stops while the
    // lifecycle is below started.
    val certState = graph.repository.certificates.state.collectAsStateWithLifecycle()
    // Keyed on Unit, so it runs once when the section enters composition.
    LaunchedEffect(Unit) { graph.repository.certificates.ensure() }

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Incomplete certificates are never offered. Certificates that cover every domain sort
        // before those that don't, since false orders before true, and then by name regardless of
        // case. With an empty `domains` list, `all` is true, so every certificate counts as
        // covering.
        val usable = (certState.value.data ?: emptyList()).filter { cert -> !cert.isIncomplete }
            .sortedWith(
                compareBy<Certificate> { cert -> !domains.all { domain -> covers(domain, cert.domainNames) } }
                    .thenBy { cert -> cert.displayName.lowercase(Locale.ROOT) },
            )
        // Option order is: None, then "Request a new certificate" when allowed, then existing
        // certificates in the sorted order above.
        val options = buildList<Triple<CertificateRef, String, String?>> {
            // "None" is always offered first, even to users who cannot request certificates.
            add(Triple(CertificateRef.None, "None", "Plain HTTP only"))
            if (canRequest) add(
                Triple(CertificateRef.RequestNew, "Request a new certificate", "Let's Encrypt, for the domains above"),
            )
            // The subtitle pairs the certificate type with its expiry text, e.g. "Custom · "
            // followed by what expiryOf returns.
            usable.forEach { cert ->
                val kind = if (cert.isLetsEncrypt) "Let's Encrypt" else "Custom"
                add(
                    Triple(
                        CertificateRef.Existing(cert.id),
                        cert.displayName,
                        "$kind · ${expiryOf(cert.expiresAt).text}",
                    ),
                )
            }
            val selected = form.certificate
            // A certificate the form already points at may be missing from `usable`, because it is
            // incomplete or the list has not loaded yet. A placeholder option is appended so the
            // dropdown can still show the current selection instead of an unmatched value.
            if (selected is CertificateRef.Existing && usable.none { it.id == selected.id }) {
                add(Triple(selected, "Certificate #${selected.id}", null))
            }
        }
        // The dropdown selects by CertificateRef, so Existing refs must compare equal by id for
        // the current choice to match an option.
        DropdownField(
            "SSL certificate", options, form.certificate,
            onChange = { form.certificate = it },
            leadingIcon = AppIcons.Certificate,
        )

        // Re-read after the dropdown, so the warning below always reflects the value the form
        // holds.
        val selected = form.certificate
        // The lookup uses the full certificate list, incomplete ones included, so a selection made
        // elsewhere still gets its coverage check.
        val reused = (selected as? CertificateRef.Existing)?.let { ref ->
            (certState.value.data ?: emptyList()).firstOrNull { it.id == ref.id }
        }
        if (reused != null) {
            // For example, the domains ["a.example.com", "example.com"] with a certificate for
            // ["*.example.com"] leave ["example.com"] uncovered, which triggers the warning.
            val uncovered = domains.filterNot { domain -> covers(domain, reused.domainNames) }
            if (uncovered.isNotEmpty()) {
                InfoBanner(
                    text = "This certificate doesn't cover ${uncovered.joinToString(", ")}: browsers will show a warning there.",
                    icon = AppIcons.Warning,
                    error = true,
                )
            }
        }
        // Let's Encrypt parameters matter only when a new certificate is requested.
        if (form.certificate == CertificateRef.RequestNew) {
            // Switching away from RequestNew hides these options, but the values stay in the form.
            LetsEncryptOptionsForm(form, showValidation)
        }

        // hideOptions removes only the switches; the certificate dropdown and the Let's Encrypt
        // options still show.
        if (!hideOptions) {
            FormCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("Force SSL", style = MaterialTheme.typography.bodyLarge)
                        // The reload note is shown only for existing hosts.
                        if (!isNew) {
                            Text(
                                "Redirect every request to HTTPS. The default scheme listens for HTTP too, so changing this makes nginx test and reload.",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    // Each switch writes straight into the form, which holds the state to be
                    // saved.
                    Switch(checked = form.sslForced, onCheckedChange = { form.sslForced = it })
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("HTTP/2", Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    Switch(checked = form.http2, onCheckedChange = { form.http2 = it })
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("HSTS", Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    Switch(checked = form.hsts, onCheckedChange = { form.hsts = it })
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("HSTS for subdomains", Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    // Disabled while HSTS is off. Its stored value is kept as it is, not cleared.
                    Switch(
                        checked = form.hstsSubdomains,
                        onCheckedChange = { form.hstsSubdomains = it },
                        enabled = form.hsts,
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Trust forwarded protocol", Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    Switch(checked = form.trustForwardedProto, onCheckedChange = { form.trustForwardedProto = it })
                }
            }
        }
    }
}

/** Let's Encrypt parameters for issuing a new certificate. */
@Composable
fun LetsEncryptOptionsForm(form: SslForm, showValidation: Boolean) {
    val graph = LocalGraph.current
    val session = LocalSession.current
    // Collected even when no DNS challenge is used; only loading waits for the switch.
    val providers = graph.repository.dnsProviders.state.collectAsStateWithLifecycle()
    // Load the provider list once a DNS challenge is chosen.
    LaunchedEffect(form.dnsChallenge) {
        if (form.dnsChallenge) graph.repository.dnsProviders.ensure()
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Falls back to the account e-mail when the session has no user object.
        val email = session.user?.email ?: session.account.email
        // Shows the e-mail from the user object when there is one, otherwise the account's.
        InfoBanner(
            "Let's Encrypt will use your NPM account e-mail ($email). " +
                "The domains must point to this server, or use a DNS challenge.",
        )

        FormCard {
            // Turning this on restarts the effect above, which loads the provider list.
            SwitchRow(
                "Use a DNS challenge",
                form.dnsChallenge,
                { form.dnsChallenge = it },
                "Needed for wildcard domains or servers not reachable on port 80",
                icon = AppIcons.Cloud,
            )
        }
        if (form.dnsChallenge) {
            val providerList = providers.value.data ?: emptyList()
            // Options are keyed by provider id with no subtitle, and the form stores that id as
            // dnsProvider.
            val providerItems = providerList.map { provider -> Triple(provider.id, provider.name, null) }
            // Precedence runs: loading with no cached providers first, then the fetch error, then
            // the missing-choice prompt, which shows only once validation is requested.
            val providersError = when {
                // For example, a list still loading with providers already cached skips the first
                // branch, so a fetch error, if any, is shown instead.
                providers.value.loading && providerList.isEmpty() -> "Loading providers…"
                providers.value.error != null -> providers.value.error
                showValidation && form.dnsProvider == null -> "Choose a DNS provider"
                else -> null
            }
            DropdownField(
                label = "DNS provider",
                options = providerItems,
                selected = form.dnsProvider,
                onChange = { form.dnsProvider = it },
                error = providersError,
            )
            // A value of only whitespace counts as missing, but the message shows only once
            // validation is requested.
            FormTextField(
                value = form.dnsCredentials,
                onValueChange = { form.dnsCredentials = it },
                label = "Credentials file content",
                singleLine = false,
                minLines = 3,
                error = if (showValidation && form.dnsCredentials.isBlank()) "Enter the credentials" else null,
                supportingText = "Stored on the NPM server in plain text; use a token limited to DNS edits.",
            )
            // Optional, so an empty value raises no validation message.
            NumberField(
                value = form.propagation,
                onValueChange = { form.propagation = it },
                label = "Propagation seconds (optional)",
                supporting = "Leave empty for the provider's default",
            )
        }

        Column(Modifier.padding(top = 4.dp)) {
            SectionHeader("Key type", Modifier, false)
            // The form stores the lower-case keys "ecdsa" or "rsa", while the picker shows the
            // upper-case labels.
            SegmentedPicker(
                listOf("ecdsa" to "ECDSA", "rsa" to "RSA"),
                form.keyType,
                { form.keyType = it },
                null,
                false,
            )
        }
    }
}

/**
 * Whether a certificate valid for [certDomains] covers [domain], by exact name
 * or by a wildcard entry one level up.
 */
fun covers(domain: String, certDomains: List<String>): Boolean = certDomains.any { entry ->
    when {
        // An exact match ignoring case covers any name, including a requested wildcard that equals
        // the entry.
        entry.equals(domain, ignoreCase = true) -> true
        entry.startsWith("*.") -> {
            // A domain without a dot gives the empty default, e.g. "localhost" gives "", so it
            // never equals a non-empty suffix.
            val suffix = entry.removePrefix("*.")
            // Wildcard entries match exactly one label: "*.example.com" covers "api.example.com",
            // because the text after its first dot is "example.com". It does not cover
            // "a.b.example.com" (that gives "b.example.com") or "example.com" (that gives "com").
            // A requested wildcard domain is only covered by the identical entry, through the
            // exact-match branch above.
            domain.substringAfter('.', "").equals(suffix, ignoreCase = true) && !domain.startsWith("*")
        }
        else -> false
    }
}

/**
 * Each `when` over `HostKind` here is exhaustive, so a new kind must be added to all four
 * functions.
 */
fun icon(kind: HostKind): ImageVector = when (kind) {
    HostKind.Proxy -> AppIcons.Hosts
    HostKind.Redirection -> AppIcons.Redirect
    HostKind.Stream -> AppIcons.Stream
    HostKind.Dead -> AppIcons.Dead
}

/**
 * Plural display names, used for the empty-list title and the read-only banner.
 */
fun label(kind: HostKind) = when (kind) {
    HostKind.Proxy -> "Proxy hosts"
    HostKind.Redirection -> "Redirections"
    HostKind.Stream -> "Streams"
    HostKind.Dead -> "404 hosts"
}

/** Lower-case noun for one host of [kind], e.g. "proxy host". */
fun singular(kind: HostKind) = when (kind) {
    // Used in titles, the create button's description and the delete dialogs.
    HostKind.Proxy -> "proxy host"
    HostKind.Redirection -> "redirection host"
    HostKind.Stream -> "stream"
    HostKind.Dead -> "404 host"
}

/**
 * The route type is picked by kind. Id 0 opens a new host, as used by the create button and the
 * editor title.
 */
fun editRoute(kind: HostKind, id: Int): Any = when (kind) {
    // Each route type carries only the id, so the editor must load the host itself when the id is
    // not 0.
    HostKind.Proxy -> ProxyHostRoute(id)
    HostKind.Redirection -> RedirectionHostRoute(id)
    HostKind.Stream -> StreamRoute(id)
    HostKind.Dead -> DeadHostRoute(id)
}
