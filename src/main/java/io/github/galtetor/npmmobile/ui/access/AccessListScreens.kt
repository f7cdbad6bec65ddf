/*
 * Two Compose screens for access lists. AccessListsScreen observes the repository state and
 * refreshes once on entry. It then shows a loading box, an error card, or one card per list; a tap
 * navigates to AccessListRoute with that list's id, and the add button uses id 0. AccessListEditor
 * keeps one AccessListEditorViewModel per id and binds its fields directly to the model's mutable
 * properties. Back handling, top-bar actions and each user card go to shared host-editor helpers
 * with variant 1. Two remembered flags drive the delete and discard dialogs, and model.done closes
 * the screen.
 */
package io.github.galtetor.npmmobile.ui.access

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.core.Section
import io.github.galtetor.npmmobile.ui.AccessListRoute
import io.github.galtetor.npmmobile.ui.SessionOrRefreshAction
import io.github.galtetor.npmmobile.ui.Format
import io.github.galtetor.npmmobile.ui.LocalGraph
import io.github.galtetor.npmmobile.ui.LocalSession
import io.github.galtetor.npmmobile.ui.components.AppTopBar
import io.github.galtetor.npmmobile.ui.components.BusyDialog
import io.github.galtetor.npmmobile.ui.components.ConfirmDialog
import io.github.galtetor.npmmobile.ui.components.ErrorCard
import io.github.galtetor.npmmobile.ui.components.FormCard
import io.github.galtetor.npmmobile.ui.components.FormTextField
import io.github.galtetor.npmmobile.ui.components.LoadingBox
import io.github.galtetor.npmmobile.ui.components.SectionHeader
import io.github.galtetor.npmmobile.ui.components.SegmentedPicker
import io.github.galtetor.npmmobile.ui.components.SwitchRow
import io.github.galtetor.npmmobile.ui.components.Tag
import io.github.galtetor.npmmobile.ui.components.TonalButton
import io.github.galtetor.npmmobile.ui.hosts.EditorBackAction
import io.github.galtetor.npmmobile.ui.hosts.HostEditorsFormContent
import io.github.galtetor.npmmobile.ui.theme.AppIcons

/** The access lists with their users, rules and hosts; a tap opens one, + adds one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccessListsScreen(controller: NavHostController) {
    val graph = LocalGraph.current
    // Collection pauses while the screen is below STARTED, so the value only updates while the
    // screen is visible.
    val state by graph.repository.accessLists.state.collectAsStateWithLifecycle()

    // Keyed on Unit, so the refresh runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { graph.repository.accessLists.refresh() }

    Scaffold(
        topBar = { AppTopBar("Access lists", onBack = { controller.popBackStack() }) },
        floatingActionButton = {
            FloatingActionButton(onClick = { controller.navigate(AccessListRoute(0)) }) {
                Icon(AppIcons.Add, contentDescription = "Add access list")
            }
        },
    ) { values ->
        PullToRefreshBox(
            isRefreshing = state.loading && state.data != null,
            onRefresh = SessionOrRefreshAction(graph, 2),
            modifier = Modifier.fillMaxSize().padding(values),
        ) {
            // The order matters. First load wins, then an error with no data, and everything else,
            // an empty list included, goes to the list.
            when {
                state.isInitialLoading -> LoadingBox()
                // A failed refresh over existing data keeps the old list visible.
                state.data == null && state.error != null -> Column(Modifier.padding(16.dp)) {
                    // The !! holds because the condition above checked error in the same
                    // composition. Id 3 refreshes the same repository as id 2 used by
                    // pull-to-refresh.
                    ErrorCard(state.error!!, onRetry = SessionOrRefreshAction(graph, 3))
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp, 12.dp, 16.dp, 96.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keys must be unique list ids, or LazyColumn throws. They keep each item's
                    // state with its list when the order changes.
                    items(state.data.orEmpty(), key = { it.id }) { list ->
                        Card(
                            Modifier.fillMaxWidth().clickable { controller.navigate(AccessListRoute(list.id)) },
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
                        ) {
                            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                                Icon(AppIcons.AccessList, contentDescription = null, tint = MaterialTheme.colorScheme.tertiary)
                                Spacer(Modifier.width(16.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(list.name, maxLines = 1, style = MaterialTheme.typography.titleMedium)
                                    // Three counts are joined by a middle dot: users, rules and
                                    // proxy hosts.
                                    Text(
                                        Format.plural(list.items.size.toLong(), "user") + " \u00b7 " +
                                            Format.plural(list.clients.size.toLong(), "rule") + " \u00b7 used by " +
                                            Format.plural(list.proxyHostCount.toLong(), "host"),
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                    Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                        // The one flag picks which of the two tags is shown; the
                                        // pass-auth tag below appears only when the flag is true.
                                        Tag(if (list.satisfyAny) "Satisfy any" else "Satisfy all")
                                        if (list.passAuth) Tag("Passes auth upstream")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Adds ([id] 0) or edits an access list: name, flags, basic-auth users and client rules. */
@Composable
fun AccessListEditor(controller: NavHostController, id: Int) {
    val graph = LocalGraph.current
    // A null user is treated as having full rights.
    val canManage = LocalSession.current.user?.canManage(Section.AccessLists) ?: true
    // The key gives each id, and the blank form for 0, its own view model in the same store.
    // Without it, a second editor from the same owner would reuse the first one's model.
    val model: AccessListEditorViewModel = viewModel(key = "access-list-$id") { AccessListEditorViewModel(graph, id) }
    // These flags live only in remember, so they reset when the screen leaves composition or the
    // activity is recreated.
    val showDelete = remember { mutableStateOf(false) }
    val showDiscard = remember { mutableStateOf(false) }
    // Asks before dropping unsaved changes, otherwise leaves.
    val onBack = EditorBackAction(model, canManage, controller, showDiscard, 1)

    // The effect reruns when done changes, and the check inside skips the first value, false.
    LaunchedEffect(model.done) { if (model.done) controller.popBackStack() }
    // System back runs the same onBack as the top-bar arrow, so both ask before dropping changes.
    BackHandler { onBack() }

    Scaffold(
        topBar = {
            AppTopBar(
                if (id == 0) "New access list" else "Edit access list",
                onBack = { onBack() },
                actions = { HostEditorsFormContent(canManage, model, id, showDelete)(this) },
            )
        },
    ) { values ->
        when {
            // loadError replaces the whole form, while model.error below shows above a form that
            // stays editable.
            model.loading -> LoadingBox(Modifier.padding(values))
            model.loadError != null -> Column(Modifier.padding(values).padding(16.dp)) { ErrorCard(model.loadError!!) }
            else -> Column(
                Modifier
                    .fillMaxSize()
                    .padding(values)
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                model.error?.let { ErrorCard(it) }
                // isBlank treats a name of only spaces as empty. The message only appears once
                // showErrors is set, so a fresh form shows none.
                FormTextField(
                    model.name,
                    { model.name = it },
                    "Name",
                    error = if (model.showErrors && model.name.isBlank()) "Enter a name" else null,
                )
                FormCard {
                    SwitchRow(
                        "Satisfy any",
                        model.satisfyAny,
                        { model.satisfyAny = it },
                        if (model.satisfyAny) "A valid login OR an allowed IP is enough" else "Requires a valid login AND an allowed IP",
                    )
                    SwitchRow(
                        "Pass auth to host",
                        model.passAuth,
                        { model.passAuth = it },
                        "Forward the Authorization header to the upstream service",
                    )
                }
                SectionHeader("Users", padded = false)
                // key(form.id) ties each card's composition state to its form, so removing a
                // middle user doesn't shift field state into the next card.
                model.items.forEachIndexed { index, form ->
                    key(form.id) {
                        // The helper returns a composable lambda that is called at once with the
                        // card's scope as its receiver.
                        FormCard { HostEditorsFormContent(form, model.showErrors, index, model, 1)(this) }
                    }
                }
                TonalButton("Add user", { model.items += AuthItemForm() }, Modifier.fillMaxWidth(), AppIcons.Add)
                SectionHeader("Rules", padded = false)
                // Rule titles come from index + 1, so they renumber after a removal.
                model.clients.forEachIndexed { index, form ->
                    key(form.id) {
                        FormCard {
                            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("Rule ${index + 1}", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                                    // Removal is by form instance, not by index, so the tapped
                                    // rule is the one removed.
                                    IconButton(onClick = { model.clients.remove(form) }) {
                                        Icon(AppIcons.Delete, contentDescription = "Remove rule")
                                    }
                                }
                                // Each pair holds the stored value first and the label second, so
                                // directive holds "allow" or "deny".
                                SegmentedPicker(listOf("allow" to "Allow", "deny" to "Deny"), form.directive, { form.directive = it })
                                FormTextField(
                                    form.address,
                                    { form.address = it },
                                    "IP address, CIDR range or \"all\"",
                                    error = if (model.showErrors) form.addressError else null,
                                )
                            }
                        }
                    }
                }
                TonalButton("Add rule", { model.clients += ClientRuleForm() }, Modifier.fillMaxWidth(), AppIcons.Add)
                Spacer(Modifier.height(48.dp))
            }
        }
    }

    // A busy message shows a blocking dialog for as long as it is non-null.
    model.busy?.let { BusyDialog(it) }

    if (showDelete.value) {
        // When usedBy is above 0, the message adds a sentence naming how many hosts become public;
        // at 0 it ends after the name.
        ConfirmDialog(
            "Delete access list?",
            "\"${model.name}\" will be deleted." +
                if (model.usedBy > 0) " The ${Format.plural(model.usedBy.toLong(), "host")} using it become publicly accessible." else "",
            "Delete",
            { model.delete() },
            { showDelete.value = false },
            true,
        )
    }
    if (showDiscard.value) {
        // Confirming pops directly, without going through onBack, so the changes are dropped
        // without a second prompt.
        ConfirmDialog(
            "Discard changes?",
            "Your changes haven't been saved.",
            "Discard",
            { controller.popBackStack() },
            { showDiscard.value = false },
            true,
        )
    }
}
