/*
 * Shared helpers on AppRule for the sign-in tests. They give short paths to the session and its
 * stored accounts, decrypt the stored token, wait for the signed-in shell or a changed token, tick
 * "Stay signed in", and restart the app as a new process would.
 */
package io.github.galtetor.npmmobile.login

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import io.github.galtetor.npmmobile.AppRule
import io.github.galtetor.npmmobile.app
import io.github.galtetor.npmmobile.data.Account
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.waitForTag

val AppRule.session get() = app.graph.session
val AppRule.accounts: List<Account> get() = session.store.accounts.value
/**
 * Defaults to the only account and fails if there isn't exactly one; it gives null when no token
 * is stored.
 */
fun AppRule.storedToken(account: Account = accounts.single()) = account.tokenEnc?.let { session.store.crypto.decrypt(it) }

/** Waits until the session works with a stored token other than [old]. */
fun AppRule.waitForNewToken(old: String?) =
    waitUntil(10_000) { storedToken().let { it != old && it == (session.state.value as? SessionState.SignedIn)?.client?.token } }

/** Waits for the main shell of a signed-in session. */
fun AppRule.waitForSignedIn() =
    waitUntil(30_000) { session.state.value is SessionState.SignedIn && onAllNodes(hasTestTag("tab-Dashboard")).fetchSemanticsNodes().isNotEmpty() }

/** Ticks "Stay signed in" on the sign-in form. */
fun AppRule.tickStaySignedIn() {
    // Waits for the form before touching it.
    waitForTag("signIn")
    // onNode requires a single match, so this relies on the checkbox being the form's only
    // toggleable node.
    onNode(isToggleable()).performScrollTo().performClick()
}

/** Starts the app again as a new process would: no view models, the application's start, a new activity. */
fun AppRule.restartApp() {
    // Runs on the UI thread because clearing view models and rerunning the application's start
    // touch main-thread state.
    runOnUiThread {
        // Drops every view model, so none carries state into the new activity.
        activity.viewModelStore.clear()
        app.onCreate()
    }
    // Recreating after the application's start gives the new activity the state that start
    // produced.
    activityRule.scenario.recreate()
}
