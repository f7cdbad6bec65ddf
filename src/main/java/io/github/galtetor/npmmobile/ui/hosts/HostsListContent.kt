package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.data.Cached
import io.github.galtetor.npmmobile.data.Resource
import io.github.galtetor.npmmobile.ui.components.ErrorCard
import io.github.galtetor.npmmobile.ui.components.LoadingBox

/** The [Cached]-lane list body for one Hosts tab. */
class HostsListContent(
    private val state: MutableState<Resource<*>>,
    private val filter: MutableState<String>,
    private val controller: NavHostController,
    private val kind: HostKind,
    private val cached: Cached,
    private val model: HostActionsViewModel,
    private val emptyTitle: String,
    private val emptyMessage: String,
    private val list: List<HostKind>,
    private val canEdit: Boolean,
) {
    @Composable
    fun BoxScope.invoke() {
// Read the state once so every branch below sees the same snapshot.
val s = state.value
        when {
            s.isInitialLoading -> LoadingBox()
            // A full-screen error appears only when nothing has loaded yet. With earlier data
            // present, the error falls through to the list branch instead.
            s.data == null && s.error != null -> {
                Column(
                    Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The retry lambda is remembered per cached, so recomposition doesn't pass
                    // ErrorCard a new callback each time.
                    ErrorCard(
                        s.error,
                        onRetry = remember(cached) { { cached.refresh() } },
                    )
                }
            }
            else -> {
                // The content lambda is rebuilt only when one of the remember keys changes. It
                // reads state.value itself.
                LazyColumn(
                    Modifier.fillMaxSize().testTag("hostlist-${kind.name}"),
                    contentPadding =
                        PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 96.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = remember(state, cached, list, emptyTitle, emptyMessage, kind,
                            canEdit, model, controller) {
                        {
// An error on top of existing data shows as a card above the rows rather than replacing them.
val error = state.value.error
                            if (error != null) {
                                item { ErrorCard(error, onRetry = { cached.refresh() }) }
                            }
                            // The empty notice can appear together with the error card above it.
                            if (list.isEmpty()) {
                                item {
                                    Column {
                                        Text(emptyTitle)
                                        Text(emptyMessage)
                                    }
                                }
                            }
                            // Names serve as item keys and must be unique, because LazyColumn
                            // rejects duplicate keys.
                            items(list, key = { it.name }) { host ->
                                Text(host.name)
                            }
                        }
                    },
                )
            }
        }
    }
}
