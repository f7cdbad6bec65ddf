/*
 * Tests what the app does once a token outlives its TTL of four seconds. It covers silent renewal
 * at start, a single retry of a rejected request, the sign-in screen for an expired account with
 * its saved servers, and signing out from that screen. Each test signs in, waits out the TTL with
 * waitForExpiry, and then restarts the app or pulls to refresh, so that the next use of the token
 * finds it expired. Whether "Stay signed in" was ticked decides the path: with a kept password the
 * app signs in again by itself, and without one it shows "Your session expired." Two StandInRule
 * servers give savedServersOnTheSignInScreen two accounts at different addresses.
 */
package io.github.galtetor.npmmobile.login

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.text.AnnotatedString
import io.github.galtetor.npmmobile.ADMIN_PASSWORD
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.StandInRule
import io.github.galtetor.npmmobile.app
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.submitSignIn
import io.github.galtetor.npmmobile.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Seconds a token lives on both servers; waitForExpiry sleeps 4 × 1000 + 300 = 4300 ms.
 */
private const val TTL = 4L

/** Tokens that live [TTL] seconds, so a test can outlive them. */
@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest {
    @get:Rule(order = 0) val standIn = StandInRule(tokenTtlSeconds = TTL)
    @get:Rule(order = 1) val other = StandInRule(tokenTtlSeconds = TTL)
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The extra 300 ms puts the wait past the TTL rather than on its edge.
     */
    private fun waitForExpiry() = Thread.sleep(TTL * 1000 + 300)
    private fun submit() = rule.onNodeWithTag("signIn").performScrollTo().performClick()
    /**
     * A swipe down on the scrolling list pulls to refresh, which sends a request with the stored
     * token.
     */
    private fun pullToRefresh() = rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }

    @Test
    fun anExpiredTokenIsRenewedSilentlyAtStart() {
        // Ticked before submitting, so the password is kept and the app can sign in again without
        // the user.
        rule.tickStaySignedIn()
        rule.submitSignIn(standIn.url)
        rule.waitForSignedIn()
        // Decrypted token from before expiry, which the renewed one must differ from.
        val expired = rule.storedToken()
        waitForExpiry()
        rule.restartApp()
        rule.waitForNewToken(expired)
        // Renewal at start must happen without the expiry message ever showing.
        rule.onNodeWithText("Your session expired.", substring = true).assertDoesNotExist()
    }

    @Test
    fun aRejectedRequestIsRetriedOnceAfterSigningInAgain() {
        rule.tickStaySignedIn()
        rule.submitSignIn(standIn.url)
        rule.waitForSignedIn()
        val expired = rule.storedToken()
        waitForExpiry()
        pullToRefresh()
        rule.waitForNewToken(expired)
        // Waits for the refreshed report to finish loading; a null error means the retried request
        // succeeded with the new token.
        rule.waitUntil(10_000) { !rule.app.graph.repository.report.state.value.loading }
        assertNull(rule.app.graph.repository.report.state.value.error)
    }

    @Test
    fun savedServersOnTheSignInScreen() {
        // No "Stay signed in" here, so after expiry only the user can sign in again.
        rule.submitSignIn(standIn.url)
        rule.waitForSignedIn()
        val first = rule.accounts.single()
        waitForExpiry()
        rule.restartApp()
        // Without a kept password, the sign-in screen for that account tells why.
        rule.waitForText("Your session expired.")
        // The expired account is offered for sign-in in the NeedsSignIn state, keeping its id.
        assertEquals(first.id, (rule.session.state.value as SessionState.NeedsSignIn).account.id)
        // Back leads to the blank form, to add another server.
        rule.onNodeWithText("Back").performClick()
        rule.waitUntil { rule.session.state.value == SessionState.NoAccount }
        rule.onNodeWithText("Saved servers").assertExists()
        // The second server gives a second account at another address.
        rule.submitSignIn(other.url)
        rule.waitForSignedIn()
        assertEquals(2, rule.accounts.size)
        waitForExpiry()
        rule.restartApp()
        rule.waitForText("Your session expired.")
        // Switch to the first server, then sign in again for it.
        rule.onNodeWithText(first.host).performScrollTo().performClick()
        rule.waitUntil { (rule.session.state.value as? SessionState.NeedsSignIn)?.account?.id == first.id }
        rule.onNodeWithText(first.server).assertExists()
        // Only the password is typed, so the form must already hold that account's server and
        // email.
        rule.onNodeWithTag("password").performTextInput(ADMIN_PASSWORD)
        submit()
        rule.waitForSignedIn()
        // Signing in again reuses the first account as the active one instead of adding a third.
        assertEquals(first.id, rule.session.store.activeId.value)
        assertEquals(2, rule.accounts.size)
    }

    @Test
    fun signOutFromTheSignInScreen() {
        rule.tickStaySignedIn()
        rule.submitSignIn(standIn.url)
        rule.waitForSignedIn()
        // The kept password no longer works, so the rejected request ends the session.
        standIn.api("PUT", "users/1/auth", """{"type":"password","current":"$ADMIN_PASSWORD","secret":"another"}""")
        waitForExpiry()
        pullToRefresh()
        rule.waitForText("Your session expired. Please sign in again.")
        // The rejected renewal leaves the kept password stored until the user signs out.
        assertNotNull(rule.accounts.single().passwordEnc)
        rule.onNodeWithText("Sign out").performScrollTo().performClick()
        rule.waitUntil { rule.session.state.value == SessionState.NoAccount }
        rule.onNodeWithText("Sign in to Nginx Proxy Manager").assertExists()
        // After signing out, the server field is empty again.
        rule.onNodeWithTag("server").assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
        rule.onNodeWithText("Back").assertDoesNotExist()
        // The account stays among the saved servers, but it is no longer active and loses both its
        // password and its token.
        rule.onNodeWithText(rule.accounts.single().host).assertExists()
        assertNull(rule.session.store.activeId.value)
        assertNull(rule.accounts.single().passwordEnc)
        assertNull(rule.accounts.single().tokenEnc)
    }
}
