/*
 * Lists the four session phases the UI branches on: starting up, no account, signed in with a
 * client and nullable user, or needing sign-in.
 */
package io.github.galtetor.npmmobile.data

import io.github.galtetor.npmmobile.core.NpmClient
import io.github.galtetor.npmmobile.core.User

sealed interface SessionState {
    data object Starting : SessionState
    data object NoAccount : SessionState
    data class SignedIn(val account: Account, val client: NpmClient, val user: User?) : SessionState
    data class NeedsSignIn(val account: Account, val reason: String?) : SessionState
}
