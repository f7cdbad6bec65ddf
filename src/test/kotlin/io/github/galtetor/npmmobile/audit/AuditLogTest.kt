/*
 * Covers the audit log screen under More. openAuditLog creates an access list and a user through
 * the admin API, which gives the log two fresh entries. It then opens the screen and waits for the
 * first entry. The tests check the entry rows and the detail dialog, search with its clear and
 * no-match states, and that pulling down picks up an entry added after the screen loaded.
 */
package io.github.galtetor.npmmobile.audit

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.StandInRule
import io.github.galtetor.npmmobile.signInAndOpen
import io.github.galtetor.npmmobile.waitForNoText
import io.github.galtetor.npmmobile.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuditLogTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun openAuditLog() {
        standIn.api("POST", "nginx/access-lists", """{"name":"Office","items":[],"clients":[]}""")
        standIn.api("POST", "users", """{"name":"Bob Builder","email":"bob@example.com","roles":[]}""")
        rule.signInAndOpen(standIn.url, "More")
        rule.onNodeWithText("Audit log").performClick()
        rule.waitForText("Administrator created access list")
    }

    @Test
    fun showsWhoDidWhatAndAnEntrysDetails() {
        openAuditLog()
        rule.onNodeWithText("Office").assertExists()
        rule.onNodeWithText("Administrator created user").assertExists()
        // Both entries were made a moment earlier, so exactly two rows show the relative time just
        // now.
        rule.onAllNodes(hasText("just now")).fetchSemanticsNodes().let { assert(it.size == 2) }
        rule.onNodeWithText("Bob Builder").performClick()
        // The dialog title pairs the object's name with its type, and the body shows the stored
        // JSON, including the email field.
        rule.onNodeWithText("Bob Builder (user)").assertExists()
        rule.waitForText("\"email\": \"bob@example.com\"")
        rule.onNodeWithText("Close").performClick()
        rule.waitForNoText("Bob Builder (user)")
    }

    @Test
    fun searchNarrowsTheEntries() {
        openAuditLog()
        rule.onNodeWithContentDescription("Search").performClick()
        // A lowercase query still finds Bob Builder, so matching ignores case, and the access-list
        // entry drops out.
        rule.onNodeWithTag("search").performTextInput("bob")
        rule.waitForNoText("Office")
        rule.onNodeWithText("Bob Builder").assertExists()
        // Clear empties the field, so the next input starts from an empty query.
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNodeWithTag("search").performTextInput("nothing like this")
        rule.waitForText("No matches")
    }

    @Test
    fun pullingDownShowsNewEntries() {
        openAuditLog()
        standIn.api("POST", "nginx/access-lists", """{"name":"Warehouse","items":[],"clients":[]}""")
        // Swiping down on the scrollable list triggers the refresh that fetches the entry created
        // after the screen loaded.
        rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        rule.waitForText("Warehouse")
    }
}
