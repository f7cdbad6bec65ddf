package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.MutableState

/** Search toggle: show/hide the field; clearing the query when closing. */
class HostsSearchToggle(
    private val expanded: MutableState<Boolean>,
    private val query: MutableState<String>,
) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
expanded.value = show
        // Closing clears the query, so a hidden search field never keeps filtering the list.
        if (!show) query.value = ""
    }
}
