/*
 * Navigates to one host's edit screen when invoked, so it can serve as a no-argument edit callback
 * for a host card.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.navigation.NavHostController

import io.github.galtetor.npmmobile.core.HostKind
import io.github.galtetor.npmmobile.core.NpmHost

internal class HostCardEditAction(private val nav: NavHostController, private val kind: HostKind, private val host: NpmHost) :
  () -> Unit {
  override fun invoke() {
        nav.navigate(editRoute(kind, host.id))
    }
}
