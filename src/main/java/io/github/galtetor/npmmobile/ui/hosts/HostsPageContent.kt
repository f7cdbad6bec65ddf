package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.core.User

/** Hosts pager page content: the per-tab [HostList]. */
class HostsPageContent(
    private val list: List<HostKind>,
    private val controller: NavHostController,
    private val model: HostActionsViewModel,
    private val user: User?,
    private val query: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: PagerScope, page: Int) {
// page must be a valid index into list, so the pager's page count has to equal list.size, or this
// throws.
val kind = list[page]
                    // Without a signed-in user every section stays editable.
                    val canEdit = user?.canManage(kind.section) ?: true
                    // The filter is read from query here, so each new query recomposes the page
                    // with it.
                    HostList(kind, query.value, controller, model, canEdit)
    }
}
