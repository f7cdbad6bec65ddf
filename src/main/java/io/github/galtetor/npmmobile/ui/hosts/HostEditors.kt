/*
 * Builds the Compose editor screens for proxy, redirection, stream and dead hosts. Each screen
 * gets its view model keyed by host kind and id, then passes HostEditorScaffold a list of tab
 * titles and a lambda that draws the content for the selected tab index. Validation messages
 * appear only once the view model's showErrors flag is set. The proxy screen also refreshes the
 * repository's certificates and access lists when first composed, and observes the access-list
 * state with lifecycle awareness.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.core.Validation
import io.github.galtetor.npmmobile.ui.LocalGraph
import io.github.galtetor.npmmobile.ui.components.DomainNamesField
import io.github.galtetor.npmmobile.ui.components.FormTextField
import io.github.galtetor.npmmobile.ui.components.InfoBanner
import io.github.galtetor.npmmobile.ui.theme.AppIcons

/**
 * Each entry holds a status code, its label and an optional hint. The 300 entry has a null hint.
 */
internal val REDIRECT_CODES = listOf(
    Triple(301, "301 Moved permanently", "Browsers and search engines remember it"),
    Triple(302, "302 Found", "Temporary"),
    Triple(303, "303 See other", "Temporary, always GET"),
    Triple(307, "307 Temporary redirect", "Keeps the request method"),
    Triple(308, "308 Permanent redirect", "Permanent, keeps the request method"),
    Triple(300, "300 Multiple choices", null),
)

/** Validate a list of entered domains; returns the first error found, or null. */
fun domainsError(domains: List<String>): String? {
    // An empty list is reported before any per-domain check runs.
    if (domains.isEmpty()) return "Add at least one domain"
    for (d in domains) {
        // Returns the first failing domain's message, so later domains are not checked and the
        // user sees one error at a time.
        Validation.domainError(d)?.let { return it }
    }
    return null
}

@Composable
fun ProxyHostEditor(controller: NavHostController, hostId: Int) {
    val graph = LocalGraph.current
    // The key includes the id, so editors for different hosts in the same view model store get
    // separate instances.
    val vm: ProxyHostEditorViewModel =
        viewModel(key = "proxy-$hostId") { ProxyHostEditorViewModel(graph, hostId) }
    val accessState = graph.repository.accessLists.state.collectAsStateWithLifecycle()
    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        graph.repository.certificates.refresh()
        graph.repository.accessLists.refresh()
    }
    val showErrors = vm.showErrors
    // The title is the first non-wildcard domain. For ["*.a.com", "a.com"] it is "a.com". It is
    // null when the list is empty or holds only wildcards.
    HostEditorScaffold(
        controller, vm, listOf("Details", "Locations", "SSL", "Advanced"),
        vm.domains.firstOrNull { !it.startsWith("*") },
    ) { tab ->
        ProxyHostEditorContent(tab, vm, showErrors, accessState)
    }
}

@Composable
fun RedirectionHostEditor(controller: NavHostController, hostId: Int) {
    val graph = LocalGraph.current
    val vm: RedirectionEditorViewModel =
        viewModel(key = "redir-$hostId") { RedirectionEditorViewModel(graph, hostId) }
    val showErrors = vm.showErrors
    HostEditorScaffold(
        controller, vm, listOf("Details", "SSL", "Advanced"),
        vm.domains.firstOrNull { !it.startsWith("*") },
    ) { tab ->
        with(HostEditorSectionContent(vm, showErrors)) { invoke(tab) }
    }
}

@Composable
fun StreamEditor(controller: NavHostController, streamId: Int) {
    val graph = LocalGraph.current
    val vm: StreamEditorViewModel =
        viewModel(key = "stream-$streamId") { StreamEditorViewModel(graph, streamId) }
    val showErrors = vm.showErrors
    // A stream has one tab and passes no title.
    HostEditorScaffold(controller, vm, listOf("Details")) { tab ->
        with(HostEditorSectionContent(vm, showErrors)) { invoke(tab) }
    }
}

@Composable
fun DeadHostEditor(controller: NavHostController, hostId: Int) {
    val graph = LocalGraph.current
    val vm: DeadHostEditorViewModel =
        viewModel(key = "dead-$hostId") { DeadHostEditorViewModel(graph, hostId) }
    HostEditorScaffold(
        controller, vm, listOf("Details", "SSL", "Advanced"),
        vm.domains.firstOrNull { !it.startsWith("*") },
    ) { tab ->
        when (tab) {
            // Tab 0 shows domains, tab 1 shows SSL, and any other index shows the advanced config.
            // Domain errors appear only after showErrors is set.
            0 -> DomainNamesField(
                vm.domains,
                DeadHostEditorSetter(vm, 0),
                Modifier.testTag("domains"),
                if (vm.showErrors) domainsError(vm.domains) else null,
            )
            1 -> SslSection(vm.ssl, vm.domains, vm.showErrors)
            else -> AdvancedConfigField(vm.advanced, DeadHostEditorSetter(vm, 1))
        }
    }
}

@Composable
internal fun AdvancedConfigField(value: String, onChange: (String) -> Unit, enabled: Boolean = true) {
    // The warning banner sits above the editor and is shown even when the field is disabled.
    InfoBanner(
        "Custom nginx directives added to this host's server block. A mistake here can take the host offline; NPM then shows the nginx error.",
        icon = AppIcons.Code,
    )
    FormTextField(
        value, onChange, "Custom nginx configuration",
        modifier = Modifier.testTag("advanced"),
        placeholder = "location /health {\n    return 200;\n}",
        singleLine = false, minLines = 8, monospace = true, enabled = enabled,
    )
}
