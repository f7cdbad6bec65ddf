/*
 * Draws one host row of a lazy list. It reads the host at the given index and checks whether the
 * pair of kind and host id is in actions.busy. It then hands HostCard three callbacks that edit
 * the host, toggle it or mark it for deletion. The remember calls keep each callback the same
 * object across recompositions until its keys change, so HostCard isn't handed fresh lambdas on
 * every pass.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.core.NpmHost

/**
 * Item content of the host list: one [HostCard] per host, with its edit, toggle
 * and delete callbacks wrapped in [remember] keyed on the host.
 */
internal class HostListItem(
  private val items: List<Any?>,
  private val actions: HostActionsViewModel,
  private val kind: HostKind,
  private val canManage: Boolean,
  private val nav: NavHostController,
  private val confirmDelete: MutableState<NpmHost?>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if an item isn't an NpmHost.
        val host = items[index] as NpmHost
        // The busy key pairs kind with id, so a host of another kind with the same id doesn't
        // count.
        val busy = (kind to host.id) in actions.busy
        // The edit action is remembered on nav, kind and host, so it is rebuilt only when one of
        // them changes.
        val onEdit = remember(nav, kind, host) { HostCardEditAction(nav, kind, host) }
        // Keyed on the host, so a changed host gives a new callback that captures it.
        val onToggle = remember(actions, host) {
            { actions.toggleEnabled(host) }
        }
        // Only marks the host for confirmation; nothing is deleted here.
        val onDelete = remember(host) {
            { confirmDelete.value = host }
        }
        HostCard(
            host = host,
            busy = busy,
            canManage = canManage,
            onEdit = onEdit,
            onToggle = onToggle,
            onDelete = onDelete,
        )
    }
}
