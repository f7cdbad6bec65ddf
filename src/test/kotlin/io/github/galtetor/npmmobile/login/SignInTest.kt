/*
 * Robolectric UI tests for the sign-in form against the StandInRule server and a small HttpServer.
 * They cover storing the account, checks on the address and on HTTP consent, errors from servers
 * that aren't NPM or aren't set up, two-factor codes, the encrypted kept password, and starting
 * with a stored account. enable2fa turns on two-factor authentication through the server API
 * before the app signs in. submit presses the sign-in button after scrolling it into view, so that
 * it can be pressed again after the form is edited.
 */
package io.github.galtetor.npmmobile.login

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.sun.net.httpserver.HttpServer
import io.github.galtetor.npmmobile.ADMIN_EMAIL
import io.github.galtetor.npmmobile.ADMIN_PASSWORD
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.StandInRule
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.submitSignIn
import io.github.galtetor.npmmobile.waitForTag
import io.github.galtetor.npmmobile.waitForText
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import npmstandin.NpmStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun submit() = rule.onNodeWithTag("signIn").performScrollTo().performClick()

    /**
     * Asks the server for a secret, then enables 2FA with a TOTP code made from it; it returns the
     * secret and the backup codes the server issued.
     */
    private fun enable2fa(): Pair<String, List<String>> {
        val secret = standIn.api("POST", "users/1/2fa").jsonObject.getValue("secret").jsonPrimitive.content
        val codes = standIn.api("POST", "users/1/2fa/enable", """{"code":"${NpmStandIn.totp(secret)}"}""")
            .jsonObject.getValue("backup_codes").jsonArray.map { it.jsonPrimitive.content }
        return secret to codes
    }

    @Test
    fun signInStoresTheAccount() {
        rule.submitSignIn(standIn.url)
        rule.waitForSignedIn()
        val account = rule.accounts.single()
        assertEquals(standIn.url, account.server)
        assertEquals(ADMIN_EMAIL, account.email)
        assertEquals("Administrator", account.name)
        // Without "Stay signed in", no password is kept.
        assertNull(account.passwordEnc)
        assertEquals(account.id, rule.session.store.activeId.value)
        // The token kept in the store is the one the signed-in client uses.
        assertEquals(rule.storedToken(), (rule.session.state.value as SessionState.SignedIn).client.token)
    }

    @Test
    fun theAddressIsChecked() {
        rule.waitForTag("signIn")
        // Submitting the empty form shows the field errors instead of sending anything.
        submit()
        rule.onNodeWithText("Enter the address of your NPM admin UI").assertExists()
        rule.onNodeWithText("Enter your password").assertExists()
        rule.onNodeWithTag("server").performTextInput("not an address")
        rule.onNodeWithText("Not a valid address").assertExists()
        // Plain HTTP to a host on the internet needs the consent; without it nothing is sent.
        rule.onNodeWithTag("server").performTextReplacement("http://npm.example.test:81")
        rule.onNodeWithTag("email").performTextInput(ADMIN_EMAIL)
        rule.onNodeWithTag("password").performTextInput(ADMIN_PASSWORD)
        // An HTTP address on the internet brings up the consent checkbox.
        rule.onNodeWithText("I understand, use HTTP anyway").assertExists()
        submit()
        rule.onNodeWithText("Confirm that you want to send your password over unencrypted HTTP, or use https://.").assertExists()
        rule.onNodeWithText("Sign in").assertExists()
        // Without the consent, the session stays at NoAccount.
        assertEquals(SessionState.NoAccount, rule.session.state.value)
    }

    @Test
    fun theServerIsCheckedAndAWrongPasswordShowsItsMessage() {
        // Another server on 127.0.0.1: a web page under /page/, an NPM that isn't set up at /.
        val other = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        // A length of 0 in sendResponseHeaders sends the body chunked; closing the stream ends the
        // reply.
        fun reply(path: String, body: String) = other.createContext(path) {
            it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(body.toByteArray()) }
        }
        reply("/page/", "<html>Hello</html>")
        reply("/api/", """{"status":"OK","setup":false,"version":{"major":2,"minor":12,"revision":6}}""")
        other.start()
        try {
            // The server is checked before the password, so the wrong password never gets as far
            // as an error for the password.
            rule.submitSignIn("http://127.0.0.1:${other.address.port}/page/", password = "wrong")
            rule.waitForText("returned a web page instead of API data")
            rule.onNodeWithTag("server").performTextReplacement("http://127.0.0.1:${other.address.port}")
            submit()
            rule.waitForText("This NPM instance isn't set up yet.")
        } finally {
            // Stops the server even when a wait fails.
            other.stop(0)
        }
        rule.onNodeWithTag("server").performTextReplacement(standIn.url)
        submit()
        // Only a real, set-up NPM reaches the password check, and it rejects the wrong password.
        rule.waitForText("Invalid email or password")
        // None of the failed attempts saves an account.
        assertTrue(rule.accounts.isEmpty())
    }

    @Test
    fun signInWithTwoFactorCode() {
        val (secret, _) = enable2fa()
        rule.tickStaySignedIn()
        rule.submitSignIn(standIn.url)
        rule.waitForText("Two-factor authentication")
        // A TOTP code made from the same secret is accepted.
        rule.onNodeWithTag("code").performTextInput(NpmStandIn.totp(secret))
        rule.onNodeWithText("Verify").performClick()
        rule.waitForSignedIn()
        // The password of an account with 2FA is never kept.
        assertNull(rule.accounts.single().passwordEnc)
    }

    @Test
    fun twoFactorCodesAreChecked() {
        val (_, backupCodes) = enable2fa()
        rule.submitSignIn(standIn.url)
        rule.waitForText("Two-factor authentication")
        // Five digits fail the form's own check and show the format hint.
        rule.onNodeWithTag("code").performTextInput("12345")
        rule.onNodeWithText("Verify").performClick()
        rule.onNodeWithText("Enter the 6-digit code from your authenticator app or an 8-character backup code.").assertExists()
        // This is eight letters once the dash and spaces are stripped, so the form accepts it and
        // the server rejects it as invalid.
        rule.onNodeWithTag("code").performTextReplacement("ab-cd ef gh")
        rule.onNodeWithText("Verify").performClick()
        rule.waitForText("Invalid verification code")
        // A backup code from enable2fa signs in.
        rule.onNodeWithTag("code").performTextReplacement(backupCodes.first())
        rule.onNodeWithText("Verify").performClick()
        rule.waitForSignedIn()
    }

    @Test
    fun staySignedInKeepsThePasswordEncrypted() {
        rule.tickStaySignedIn()
        rule.submitSignIn(standIn.url)
        rule.waitForSignedIn()
        val stored = rule.accounts.single().passwordEnc!!
        // The kept password isn't stored as typed, yet it decrypts back to the typed password.
        assertNotEquals(ADMIN_PASSWORD, stored)
        assertEquals(ADMIN_PASSWORD, rule.session.store.crypto.decrypt(stored))
    }

    @Test
    fun startWithAStoredAccount() {
        rule.submitSignIn(standIn.url)
        rule.waitForSignedIn()
        val token = rule.storedToken()
        // The restart leaves only the stored account and token for the session to start from.
        rule.restartApp()
        rule.waitForSignedIn()
        rule.onNodeWithTag("signIn").assertDoesNotExist()
        // A day left: the stored token is used as it is.
        assertEquals(token, (rule.session.state.value as SessionState.SignedIn).client.token)
        assertEquals(token, rule.storedToken())
    }
}
