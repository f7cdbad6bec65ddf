/*
 * Draws the certificate list screen from a shared Resource state, filtered by a search text state
 * and wrapped in pull-to-refresh. invoke sets up the refresh box and hands off to invokeContent,
 * which picks a loading box, an error card or the list. certificateItems fills the list, and
 * tapping a card navigates to that certificate's route. Both resource and search are read during
 * composition, so a change to either redraws the screen.
 */
package io.github.galtetor.npmmobile.ui.certificates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import io.github.galtetor.npmmobile.core.Certificate
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.data.Resource
import io.github.galtetor.npmmobile.ui.SessionOrRefreshAction
import io.github.galtetor.npmmobile.ui.CertificateRoute
import io.github.galtetor.npmmobile.ui.components.EmptyState
import io.github.galtetor.npmmobile.ui.components.ErrorCard
import io.github.galtetor.npmmobile.ui.components.LoadingBox
import io.github.galtetor.npmmobile.ui.theme.AppIcons

import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
internal class CertificatesScreenContent(
    private val graph: AppGraph,
    private val resource: State<Resource<List<Certificate>>>,
    private val controller: NavHostController,
    private val search: MutableState<String>,
) {
    /**
     * The operator lets a caller use an instance like a composable function that takes the outer
     * padding.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        val resValue = resource.value
        // The spinner shows only while already-present data reloads; the first load shows
        // LoadingBox instead.
        PullToRefreshBox(
            isRefreshing = resValue.loading && resValue.data != null,
            onRefresh = SessionOrRefreshAction(graph, 6),
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            invokeContent()
        }
    }

    @Composable
    private fun BoxScope.invokeContent() {
        // Trimmed and lowercased with Locale.ROOT, as the searched text is, so " Example " matches
        // a certificate whose domain is example.com.
        val query = search.value.trim().lowercase(Locale.ROOT)
        // Matches the query against the display name and all domain names.
        val shown = (resource.value.data ?: emptyList())
            .filter { certificate ->
                query.isEmpty() ||
                    "${certificate.displayName} ${certificate.domainNames.joinToString(" ")}"
                        .lowercase(Locale.ROOT)
                        .contains(query)
            }
            .sortedWith(compareBy { it.displayName })
        // The error card replaces the list only when there is no data; if data is present, an
        // error leaves the list shown.
        if (resource.value.isInitialLoading) {
            LoadingBox()
        } else if (resource.value.data == null && resource.value.error != null) {
            Column(modifier = Modifier.padding(16.dp)) {
                ErrorCard(resource.value.error!!, onRetry = SessionOrRefreshAction(graph, 7))
            }
        } else {
            // The 96.dp bottom padding leaves empty space below the last card.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // shown is already filtered and sorted by displayName with String's case-sensitive
                // ordering.
                certificateItems(shown, resource, query, controller)
            }
        }
    }

}

/** One card per certificate, or the empty state once the list has loaded. */
internal fun LazyListScope.certificateItems(
    shown: List<Certificate>,
    resource: State<Resource<List<Certificate>>>,
    query: String,
    controller: NavHostController,
) {
    // Requiring data keeps the empty state hidden until something has loaded; the text depends on
    // whether a query filtered every certificate out.
    if (shown.isEmpty() && resource.value.data != null) {
        item { EmptyState(AppIcons.Lock, if (query.isEmpty()) "No certificates yet." else "No matches.") }
    }
    // Items are keyed by id, so ids must be unique in the list; a card keeps its identity when
    // filtering or sorting moves it.
    items(shown, key = { it.id }) { certificate ->
        CertificateCard(certificate) { controller.navigate(CertificateRoute(certificate.id)) }
    }
}
