/*
 * Renders the body of one Hosts tab from a Resource state. It shows a loading box during the
 * initial load. It shows a padded error card when there is an error and no data. Otherwise it
 * shows a lazy list of hosts, with an error card on top if a refresh failed while older data is
 * still present. Every retry calls refresh on the same Cached instance, and drawing each row is
 * left to HostListItem.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.data.Cached
import io.github.galtetor.npmmobile.data.Resource
import io.github.galtetor.npmmobile.ui.components.EmptyState
import io.github.galtetor.npmmobile.ui.components.ErrorCard
import io.github.galtetor.npmmobile.ui.components.LoadingBox
import io.github.galtetor.npmmobile.ui.theme.AppIcons

/** The [Cached]-lane list body for one Hosts tab. */
class HostsListContent(
    private val state: State<Resource<*>>,
    private val filter: String,
    private val controller: NavHostController,
    private val kind: HostKind,
    private val cached: Cached<*>,
    private val model: HostActionsViewModel,
    private val emptyTitle: String,
    private val emptyMessage: String?,
    private val list: List<NpmHost>,
    private val canEdit: Boolean,
    private val confirmDelete: MutableState<NpmHost?>,
) {
    @Composable
    fun BoxScope.invoke() {
// Reading state.value during composition subscribes this body to it, so every new Resource re-runs
// this when-chain.
val s = state.value
        when {
            s.isInitialLoading -> LoadingBox()
            // The full-screen error appears only when there is no data to show; if data and an
            // error exist together, the else branch shows both.
            s.data == null && s.error != null -> {
                Column(
                    Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // remember(cached) keeps one retry lambda across recompositions until cached
                    // itself changes.
                    ErrorCard(
                        s.error,
                        onRetry = remember(cached) { { cached.refresh() } },
                    )
                }
            }
            else -> {
                // The content lambda is rebuilt only when one of the remember keys changes.
                LazyColumn(
                    Modifier.fillMaxSize().testTag("hostlist-${kind.name}"),
                    contentPadding =
                        PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 96.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = remember(state, cached, list, emptyTitle, emptyMessage, kind,
                            canEdit, model, controller, filter) {
                        {
// The error is read again from state here, rather than taken from s, so the lambda sees the
// current value whenever the list content runs.
val error = state.value.error
                            if (error != null) {
                                item { ErrorCard(error, onRetry = { cached.refresh() }) }
                            }
                            // The empty state is an ordinary list item, so the error card above it
                            // still shows; items with size 0 adds no rows.
                            if (list.isEmpty()) {
                                item {
                                    // An empty filter means the tab has no hosts at all, so it
                                    // shows the kind's icon; with a filter such as "web", the
                                    // empty result comes from the search, so it shows the search
                                    // icon.
                                    EmptyState(if (filter.isEmpty()) icon(kind) else AppIcons.Search, emptyTitle, emptyMessage)
                                }
                            }
                            // Keying rows by host id keeps each row's state tied to its host when
                            // the list is reordered or filtered.
                            items(
                                list.size,
                                key = { list[it].id },
                                contentType = HostListContentType(list, 0),
                                itemContent = { HostListItem(list, model, kind, canEdit, controller, confirmDelete)(this, it) },
                            )
                        }
                    },
                )
            }
        }
    }
}
