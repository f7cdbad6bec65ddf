/*
 * Checks the bottom-tab shell shown after sign-in. The first test goes two screens deep under
 * Hosts, switches to More and back, and expects the same edit screen, so each tab keeps its own
 * back stack. The second test signs in as a user whose certificates permission is hidden and
 * expects no SSL tab. StandInRule has order 0, so its server is running before the activity rule
 * launches the app.
 */
package io.github.galtetor.npmmobile

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun eachTabKeepsItsBackStack() {
        // One seeded 404 host gives the Hosts tab a row to open.
        standIn.api("POST", "nginx/dead-hosts", """{"domain_names":["kept.example.com"]}""")
        rule.submitSignIn(standIn.url)
        rule.waitForTag("tab-Dashboard")
        listOf("Hosts", "SSL", "More").forEach { rule.onNodeWithTag("tab-$it").assertExists() }
        rule.onNodeWithTag("tab-Hosts").performClick()
        rule.waitForText("404 hosts")
        rule.onNodeWithText("404 hosts").performClick()
        rule.waitForText("kept.example.com")
        rule.onNodeWithText("kept.example.com").performClick()
        rule.waitForText("Edit 404 host")
        rule.onNodeWithTag("tab-More").performClick()
        rule.waitForText("Appearance")
        // Coming back to Hosts must land on the edit screen, not on the root of the Hosts tab.
        rule.onNodeWithTag("tab-Hosts").performClick()
        rule.waitForText("Edit 404 host")
    }

    @Test
    fun theSslTabIsOnlyForUsersWhoMayViewCertificates() {
        val id = standIn.seed("users", """{"name":"No certs","email":"nocerts@example.com","roles":[],"auth":{"type":"password","secret":"password1"}}""")
        // The permission is set with the id that seed returned for the new user.
        standIn.api("PUT", "users/$id/permissions", """{"certificates":"hidden"}""")
        rule.submitSignIn(standIn.url, "nocerts@example.com", "password1")
        rule.waitForTag("tab-Dashboard")
        rule.onNodeWithTag("tab-SSL").assertDoesNotExist()
    }
}
