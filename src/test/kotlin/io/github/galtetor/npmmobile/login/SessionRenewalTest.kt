/*
 * Tests renewal of the token at app start with a one-hour TTL. A token with under twelve hours
 * left is replaced with one that expires later. When the server no longer knows the old token, the
 * app signs in again with the kept password.
 */
package io.github.galtetor.npmmobile.login

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.StandInRule
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.submitSignIn
import npmstandin.NpmStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class SessionRenewalTest {
    /**
     * 3600 seconds is under twelve hours, so every token from this server is renewed at the next
     * start.
     */
    @get:Rule(order = 0) val standIn = StandInRule(tokenTtlSeconds = 3600)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun aTokenWithLessThanTwelveHoursLeftIsRenewedAtStart() {
        rule.submitSignIn(standIn.url)
        rule.waitForSignedIn()
        val old = rule.storedToken()
        // The expiry must be stored after sign-in; !! fails the test if it isn't.
        val expires = rule.accounts.single().tokenExpires!!
        rule.restartApp()
        rule.waitForNewToken(old)
        // A later expiry shows that the new token was issued after the old one.
        check(rule.accounts.single().tokenExpires!! > expires)
    }

    @Test
    fun aRejectedRenewalSignsInAgainWithTheKeptPassword() {
        rule.tickStaySignedIn()
        rule.submitSignIn(standIn.url)
        rule.waitForSignedIn()
        val old = rule.storedToken()
        // The server starts anew on the same address and no longer knows the token.
        val port = URI(standIn.url).port
        standIn.server.stop()
        // The new server starts with its own state, so it doesn't know the token issued by the old
        // one.
        standIn.server = NpmStandIn(port = port, tokenTtlSeconds = 3600).start()
        rule.restartApp()
        rule.waitForNewToken(old)
        // A loaded user shows that signing in with the kept password has completed, not only that
        // a token was stored.
        rule.waitUntil(10_000) { (rule.session.state.value as? SessionState.SignedIn)?.user != null }
    }
}
