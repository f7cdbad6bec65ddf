/*
 * Builds the top area of the hosts screen: a searchable title bar whose query and search flag live
 * in state passed in from outside, and below it a tab row with one tab per host kind. The tab row
 * reads the pager's current page for its selection, and a tab click animates that same PagerState
 * in the given coroutine scope, so tabs and pages move together. Refresh reloads the repository's
 * host list for the kind on the current page.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.ui.components.SearchableTopBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Top bar with a search toggle and a refresh action, then one tab per host kind.
 */
internal class HostsTopBar(
  private val query: MutableState<String>,
  private val searching: MutableState<Boolean>,
  private val pagerState: PagerState,
  private val kinds: List<HostKind>,
  private val graph: AppGraph,
  private val scope: CoroutineScope
) {
  @Composable
  operator fun invoke() {
        Column(
      Modifier,
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
            // onQueryChange and onToggle are remembered on their state holders, so the bar gets
            // the same callbacks across recompositions; the refresh button reads the current page
            // when it is clicked, not when it is drawn.
            SearchableTopBar(
        title = "Hosts",
        searching = searching.value,
        query = query.value,
        onQueryChange = remember(query) { { text: String -> query.value = text } },
        onToggle = remember(searching, query) { HostsSearchToggle(searching, query) },
        actions = {
            TextButton(onClick = { graph.repository.hosts(kinds[pagerState.currentPage]).refresh() }) { Text("Refresh") }
        },
            )
            // The selected tab follows the pager's current page, so list indexes must line up with
            // pager pages.
            PrimaryTabRow(selectedTabIndex = pagerState.currentPage) {
                // Tab i shows the label of kinds[i], and a click on it scrolls the pager to page
                // i.
                kinds.forEachIndexed { i, h ->
                    Tab(
                        selected = pagerState.currentPage == i,
                        onClick = {
                            scope.launch {
                                // Scrolling to a page suspends, so it runs in the given scope
                                // rather than in the click handler.
                                pagerState.animateScrollToPage(i)
                            }
                        },
                        text = { Text(label(h)) }
                    )
                }
            }
        }
    }
}
