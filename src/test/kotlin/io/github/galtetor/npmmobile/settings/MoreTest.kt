/*
 * Robolectric UI tests for the More tab and its screens: the account card, sign-out, profile,
 * password and 2FA, the kept password, appearance, the default site, servers, diagnostics and
 * about. signIn waits for the More tab, and openMore waits for the Diagnostics entry, before each
 * test goes on. tap scrolls a node into view only when it sits in a scrolling column, and tapLast
 * picks a dialog's button over a screen entry with the same text. clipboard and nextIntent read
 * what the app handed to the system. waitForModel turns the main looper for a view model built by
 * the test itself.
 */
package io.github.galtetor.npmmobile.settings

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import io.github.galtetor.npmmobile.ADMIN_EMAIL
import io.github.galtetor.npmmobile.ADMIN_PASSWORD
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.StandInRule
import io.github.galtetor.npmmobile.app
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.data.ThemeMode
import io.github.galtetor.npmmobile.login.restartApp
import io.github.galtetor.npmmobile.login.tickStaySignedIn
import io.github.galtetor.npmmobile.login.waitForSignedIn
import io.github.galtetor.npmmobile.submitSignIn
import io.github.galtetor.npmmobile.ui.settings.ProfileViewModel
import io.github.galtetor.npmmobile.waitForNoText
import io.github.galtetor.npmmobile.waitForTag
import io.github.galtetor.npmmobile.waitForText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import npmstandin.NpmStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The default screen of 400 by 880 dp is tall enough for the More screens; one test narrows it to
 * 320 dp.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h880dp")
class MoreTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use reads the graph of the current application.
     */
    private val graph get() = rule.app.graph
    /**
     * The server address without its scheme, as About and the remove dialog show it.
     */
    private val host get() = standIn.url.removePrefix("http://")

    private fun signIn(email: String = ADMIN_EMAIL, password: String = ADMIN_PASSWORD, stay: Boolean = false) {
        if (stay) rule.tickStaySignedIn()
        rule.submitSignIn(standIn.url, email, password)
        // The More tab exists only in the signed-in shell, so seeing it means sign-in has
        // finished.
        rule.waitForTag("tab-More", 30_000)
    }

    /** Waits for a view model: its coroutines resume on the main looper, which waitUntil doesn't turn. */
    private fun waitForModel(condition: () -> Boolean) = rule.waitUntil(10_000) {
        // Runs the main looper's pending work on every poll, so coroutines that resumed there make
        // progress between checks.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun openMore() {
        rule.onNodeWithTag("tab-More").performClick()
        rule.waitForText("Diagnostics")
    }

    /** Opens a More entry, or presses a button, scrolled into view when it is in a scrolling column. */
    private fun tap(text: String) {
        val node = rule.onNodeWithText(text)
        // performScrollTo fails on a node with no scrolling ancestor, so it is only called when a
        // scrolling ancestor exists.
        if (rule.onAllNodes(hasText(text) and hasAnyAncestor(hasScrollAction())).fetchSemanticsNodes().isNotEmpty()) node.performScrollTo()
        node.performClick()
    }

    /** Clicks the last node with [text]: the dialog's button when the screen has the same text. */
    private fun tapLast(text: String) = rule.onAllNodesWithText(text).onLast().performClick()

    /**
     * Reads the first item of the primary clip; !! fails the test when nothing was copied.
     */
    private fun clipboard() = rule.app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()

    /**
     * Takes the next activity the app started, so each call sees a newer one.
     */
    private fun nextIntent(): Intent = shadowOf(rule.app).nextStartedActivity

    @Test
    fun moreShowsTheAccountAndEntriesAndSignsOutAfterConfirming() {
        // "Stay signed in" is ticked here so that the form after sign-out can be shown to have it
        // off again.
        signIn(stay = true)
        openMore()
        rule.onNodeWithText("Administrator").assertExists()
        rule.onNodeWithText(ADMIN_EMAIL).assertExists()
        listOf("Profile", "Appearance", "Default site", "Servers", "About").forEach { rule.onNodeWithText(it).assertExists() }
        tap("Sign out")
        // Cancelling the dialog keeps the session signed in.
        rule.onNodeWithText("Cancel").performClick()
        assertTrue(graph.session.state.value is SessionState.SignedIn)
        tap("Sign out")
        // The second "Sign out" is the dialog's button, which is the last node with that text.
        tapLast("Sign out")
        rule.waitForTag("signIn")
        assertEquals(SessionState.NoAccount, graph.session.state.value)
        // The form starts as a new one: no server line, no field errors, "Stay signed in" off.
        rule.onNodeWithText("NPM 2.", substring = true).assertDoesNotExist()
        listOf("Enter the address of your NPM admin UI", "Enter a valid e-mail", "Enter your password").forEach { rule.onNodeWithText(it).assertDoesNotExist() }
        rule.onNode(isToggleable()).assertIsOff()
        // A sign-in from the reset form still works.
        signIn()
    }

    @Test
    fun aRestartWithAStoredAccountLoadsTheUser() {
        // Seeds a user with no roles and hides certificates from it, so its shell must not offer
        // the SSL tab.
        val id = standIn.seed("users", """{"name":"No certs","email":"nocerts@example.com","roles":[],"auth":{"type":"password","secret":"password1"}}""")
        standIn.api("PUT", "users/$id/permissions", """{"certificates":"hidden"}""")
        signIn("nocerts@example.com", "password1")
        rule.restartApp()
        rule.waitForSignedIn()
        // The SSL tab goes away once the restarted app has loaded the user and its permissions.
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("tab-SSL")).fetchSemanticsNodes().isEmpty() }
        openMore()
        tap("Profile")
        rule.onNodeWithText("Name").performTextReplacement("Renamed")
        tap("Save")
        rule.waitForText("Profile saved")
        // The server itself holds the new name.
        assertEquals("Renamed", standIn.api("GET", "users/$id").jsonObject.getValue("name").jsonPrimitive.content)
    }

    @Test
    fun profileSavesNameNicknameAndEmail() {
        // Takes the API token now, while the admin still has the email it signs in with.
        standIn.api("GET", "users/1")
        signIn()
        openMore()
        tap("Profile")
        rule.onNodeWithText("Name").performTextReplacement("Jane Admin")
        rule.onNodeWithText("Nickname").performTextReplacement("Jane")
        rule.onNodeWithText("Email").performTextReplacement("jane@example.com")
        tap("Save")
        rule.waitForText("Profile saved")
        val me = standIn.api("GET", "users/1").jsonObject
        // All three fields are saved on the server.
        assertEquals(listOf("Jane Admin", "Jane", "jane@example.com"), listOf("name", "nickname", "email").map { me.getValue(it).jsonPrimitive.content })
        // The signed-in session's user takes the new name too.
        assertEquals("Jane Admin", (graph.session.state.value as SessionState.SignedIn).user?.name)
    }

    @Test
    fun passwordChangeChecksItsFieldsAndKeepsTheRememberedPassword() {
        signIn(stay = true)
        openMore()
        tap("Profile")
        rule.onNodeWithText("Current password").performTextInput("wrong")
        rule.onNodeWithText("New password").performTextInput("newpassword1")
        rule.onNodeWithText("Confirm password").performTextInput("newpassword2")
        // The mismatch shows as soon as the confirmation differs, before anything is sent.
        rule.onNodeWithText("Passwords don't match").assertExists()
        rule.onNodeWithText("Confirm password").performTextReplacement("newpassword1")
        tap("Change password")
        // The server rejects the wrong current password.
        rule.waitForText("Invalid current password")
        rule.onNodeWithText("Current password").performTextReplacement(ADMIN_PASSWORD)
        tap("Change password")
        rule.waitForText("Password changed")
        val store = graph.session.store
        // With "Stay signed in", the kept password is replaced with the new one.
        rule.waitUntil(10_000) { store.accounts.value.single().passwordEnc?.let(store.crypto::decrypt) == "newpassword1" }
        // Checks the new password with the server through the session.
        runBlocking { graph.session.verifyPassword(store.accounts.value.single(), "newpassword1") }
    }

    /** At 400dp a dialog with a text field is measured at two widths and never settles under Robolectric. */
    @Test
    @Config(qualifiers = "w320dp-h880dp")
    fun twoFactorSetsUpMakesNewBackupCodesAndTurnsOff() {
        signIn()
        openMore()
        tap("Profile")
        tap("Set up two-factor authentication")
        rule.waitForText("otpauth://")
        val url = rule.onAllNodes(hasText("otpauth://", substring = true)).onFirst()
            .fetchSemanticsNode().config[SemanticsProperties.Text].first().text
        // The secret is the value of the secret parameter in the otpauth address shown on screen.
        val secret = url.substringAfter("secret=").substringBefore('&')
        tap("Copy \"key\" to clipboard")
        assertEquals(secret, clipboard())
        tap("Open in authenticator app")
        // "Open in authenticator app" starts an activity with the otpauth address as its data.
        assertEquals(url, nextIntent().dataString)

        // A wrong code is refused first, before the right one turns 2FA on.
        rule.onNodeWithText("6-digit code").performTextInput("000000")
        tap("Activate")
        rule.waitForText("Invalid verification code")
        rule.onNodeWithText("6-digit code").performTextReplacement(NpmStandIn.totp(secret))
        tap("Activate")
        rule.waitForText("Backup codes")
        tap("Share codes")
        // Sharing goes through the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, nextIntent().action)
        tap("Done")
        rule.waitForText("Two-factor authentication is on.")

        // Regenerating the backup codes needs a current TOTP code.
        tap("Regenerate backup codes")
        rule.onNodeWithText("6-digit code").performTextInput(NpmStandIn.totp(secret))
        tap("Confirm")
        rule.waitForText("Backup codes")
        tap("Done")
        tap("Turn off")
        rule.onNodeWithText("6-digit code").performTextInput(NpmStandIn.totp(secret))
        tap("Confirm")
        rule.waitForText("Two-factor authentication is off")
        // The server reports 2FA as off.
        assertEquals("false", standIn.api("GET", "users/1/2fa").jsonObject.getValue("enabled").jsonPrimitive.content)
    }

    @Test
    fun setRememberKeepsAPasswordOnlyOnceTheServerAcceptsItAndForgetsAtOnce() {
        signIn()
        // The view model is built by the test, not by a screen, so its results are waited on with
        // waitForModel.
        val vm = ProfileViewModel(graph, (graph.session.state.value as SessionState.SignedIn).user)
        val store = graph.session.store
        fun kept() = store.accounts.value.single().passwordEnc?.let(store.crypto::decrypt)

        // A password the server refuses sets an error and keeps nothing.
        vm.setRemember("wrong")
        waitForModel { vm.busy == null }
        assertTrue(vm.error != null)
        assertNull(kept())
        vm.setRemember(ADMIN_PASSWORD)
        waitForModel { kept() == ADMIN_PASSWORD }
        // Null forgets the password at once and sets the message checked below.
        vm.setRemember(null)
        waitForModel { kept() == null }
        assertEquals("Password no longer kept on this device", vm.message)
    }

    @Test
    fun appearanceKeepsThemeAndDynamicColourAcrossStarts() {
        signIn()
        openMore()
        tap("Appearance")
        tap("Dark")
        tap("Dynamic colors")
        assertEquals(ThemeMode.Dark, graph.prefs.themeMode.value)
        assertFalse(graph.prefs.dynamicColor.value)
        // A new AppGraph reads the preferences from storage, so both choices were saved, not only
        // held in memory.
        val restarted = AppGraph(rule.app).prefs
        assertEquals(ThemeMode.Dark, restarted.themeMode.value)
        assertFalse(restarted.dynamicColor.value)
    }

    @Test
    fun defaultSiteLoadsAndSavesARedirectOnlyToAFullUrl() {
        // Starts the server with the 404 page, so the screen must load it as the selected choice.
        standIn.api("PUT", "settings/default-site", """{"value":"404"}""")
        signIn()
        openMore()
        tap("Default site")
        rule.waitForText("Congratulations page")
        rule.onNodeWithText("404 page").assertIsSelected()
        tap("Redirect")
        // A redirect without a scheme shows the URL hint, and the first Save sends nothing.
        rule.onNodeWithText("Redirect to").performTextInput("example.com")
        rule.onNodeWithText("Enter a full URL (https://…)").assertExists()
        tap("Save")
        rule.onNodeWithText("Redirect to").performTextReplacement("https://example.com")
        tap("Save")
        rule.waitForText("Default site saved.")
        val setting = standIn.api("GET", "settings/default-site").jsonObject
        assertEquals("redirect", setting.getValue("value").jsonPrimitive.content)
        // The server stores the redirect kind and its URL.
        assertEquals("https://example.com", setting.getValue("meta").jsonObject.getValue("redirect").jsonPrimitive.content)
    }

    @Test
    fun serversMarksTheCurrentSignInAndRemovesAnother() {
        // Bob's account is added first, so the admin's sign-in afterwards is the current one.
        standIn.api("POST", "users", """{"name":"Bob","email":"bob@example.com","roles":[],"auth":{"type":"password","secret":"bobpassword"}}""")
        signIn("bob@example.com", "bobpassword")
        openMore()
        tap("Sign out")
        tapLast("Sign out")
        signIn()
        // A kept password changes the stored record of the current sign-in.
        graph.session.setRememberPassword(ADMIN_PASSWORD)
        rule.waitUntil(10_000) { graph.session.store.accounts.value.any { it.passwordEnc != null } }
        openMore()
        tap("Servers")
        rule.waitForText("bob@example.com")
        // Exactly one saved account is marked Current.
        assertEquals(1, rule.onAllNodesWithText("Current").fetchSemanticsNodes().size)
        // tap needs a single "Remove" node, so only the other account offers removal.
        tap("Remove")
        // Both accounts share the server, so the dialog names the host.
        rule.onNodeWithText("Remove $host?").assertExists()
        tapLast("Remove")
        rule.waitUntil(10_000) { graph.session.store.accounts.value.size == 1 }
        assertEquals(ADMIN_EMAIL, graph.session.store.accounts.value.single().email)
        rule.waitForNoText("bob@example.com")
    }

    @Test
    fun diagnosticsShowsCopiesSharesAndClearsTheErrorLog() {
        signIn()
        // Writes an error before opening Diagnostics, so the log has one entry.
        graph.diagnostics.write("error", "Something failed")
        openMore()
        tap("Diagnostics")
        rule.waitForText("Something failed")
        tap("Copy")
        assertEquals("Something failed", clipboard())
        tap("Share")
        val shared = nextIntent()
        assertEquals(Intent.ACTION_CHOOSER, shared.action)
        @Suppress("DEPRECATION")
        assertEquals("Something failed", (shared.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))?.getStringExtra(Intent.EXTRA_TEXT))
        tap("Clear log")
        rule.waitForText("No errors recorded.")
        // Clearing empties the stored reports, not only the screen.
        assertTrue(graph.diagnostics.reports().isEmpty())
    }

    @Test
    fun aboutShowsVersionAndServerAndOpensItsLinks() {
        signIn()
        openMore()
        tap("About")
        rule.waitForText("App version: 1.0.2")
        rule.onNodeWithText("Server: $host").assertExists()
        tap("Open the web UI")
        // "Open the web UI" opens the signed-in server's address.
        assertEquals(standIn.url, nextIntent().dataString)
        tap("Source code")
        // "Source code" opens the project's source page.
        assertEquals("https://github.com/sample-dev/npm-mobile", nextIntent().dataString)
    }
}
