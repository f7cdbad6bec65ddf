/*
 * Zero-argument callbacks that the screens use as refresh, retry or button actions, each reaching
 * into the shared graph. Ids 0 and 1 restart or check the session, 8 to 10 change the session
 * state, and the remaining ids refresh one repository.
 */
package io.github.galtetor.npmmobile.ui

import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.data.activateActive
import kotlinx.coroutines.launch

/**
 * Each [action] id selects one fixed action: 2 and 3, 4 and 5, 6 and 7, 8 and 10, and 11 and any other
 * id do the same.
 */
class SessionOrRefreshAction(
    private val graph: AppGraph,
    private val action: Byte,
) : () -> Unit {
  override fun invoke() {
    when (this.action) {
    0.toByte() -> {
          val session = graph.session
          // activateActive() runs on session.background inside session.scope, not on the calling thread.
          session.scope.launch(session.background) { session.activateActive() }
        }
    1.toByte() -> {
          graph.session.validate()
        // Only repositories whose state holds an error are refreshed.
        graph.repository.all.filter { it.state.value.error != null }.forEach { it.refresh() }
        }
    2.toByte() -> {
          graph.repository.accessLists.refresh()
        }
    3.toByte() -> {
          graph.repository.accessLists.refresh()
        }
    4.toByte() -> {
          graph.repository.auditLog.refresh()
        }
    5.toByte() -> {
          graph.repository.auditLog.refresh()
        }
    6.toByte() -> {
          graph.repository.certificates.refresh()
        }
    7.toByte() -> {
          graph.repository.certificates.refresh()
        }
    8.toByte() -> {
          // This writes the state flow directly; nothing in the store changes here.
          graph.session._state.value = SessionState.NoAccount
        }
    9.toByte() -> {
          // Drops the stored credentials and asks for a new sign-in with the same account.
          val session = graph.session
          val store = session.store
          // Only SignedIn and NeedsSignIn carry an account.
          val current = when (val value = session._state.value) {
            is SessionState.SignedIn -> value.account
            is SessionState.NeedsSignIn -> value.account
            else -> null
          }
          // With no account in the current state, nothing changes.
          if (current != null) {
            val id = current.id
            // Each update persists separately, so the preferences entry is written twice.
            store.update(id) { it.copy(tokenEnc = null) }
            store.update(id) { it.copy(tokenExpires = null) }
            // Read back from the store so the new state carries the cleared token; falls back to
            // the held account if the store no longer lists it.
            val account = store.accounts.value.firstOrNull { it.id == id } ?: current
            // The account read back has no token and no expiry, but it keeps its password.
            session._state.value = SessionState.NeedsSignIn(account, null)
          }
        }
    10.toByte() -> {
          graph.session._state.value = SessionState.NoAccount
        }
    11.toByte() -> {
          graph.repository.users.refresh()
        }
    else ->       graph.repository.users.refresh()
    }
  }
}
