/*
 * Launches the app with no StandInRule and no signed-in account, and expects the sign-in form: its
 * title, the server, email and password fields, and the sign-in button, found by test tag.
 */
package io.github.galtetor.npmmobile

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun withNoAccountTheSignInScreenShows() {
        // Waits up to 5 s for the signIn tag before any check, because the later assertions assume
        // the form is already composed.
        rule.waitUntil(5_000) { rule.onAllNodes(androidx.compose.ui.test.hasTestTag("signIn")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Sign in to Nginx Proxy Manager").assertExists()
        rule.onNodeWithTag("server").assertExists()
        rule.onNodeWithTag("email").assertExists()
        rule.onNodeWithTag("password").assertExists()
        rule.onNodeWithTag("signIn").assertExists()
    }
}
