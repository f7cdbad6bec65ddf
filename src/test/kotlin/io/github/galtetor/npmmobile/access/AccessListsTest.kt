/*
 * Drives the access-list screens under the More tab against a fresh server. The tests cover
 * listing with counts and tags, creating a list once its rule address validates, editing,
 * discarding unsaved changes and deleting. Each test seeds the server through standIn.api, signs
 * in and works through the UI. It then checks the result on screen and, where it matters, by
 * reading the lists back from the server.
 */
package io.github.galtetor.npmmobile.access

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.StandInRule
import io.github.galtetor.npmmobile.signInAndOpen
import io.github.galtetor.npmmobile.waitForNoText
import io.github.galtetor.npmmobile.waitForText
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccessListsTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Creates one list with one user and two client rules, with satisfy_any and pass_auth set to
     * true. The list row then reads 1 user · 2 rules · used by 0 hosts, with both tags shown.
     */
    private fun seedOffice() = standIn.api(
        "POST", "nginx/access-lists",
        """{"name":"Office","satisfy_any":true,"pass_auth":true,"items":[{"username":"ann","password":"secret1"}],
           "clients":[{"address":"10.0.0.0/8","directive":"allow"},{"address":"all","directive":"deny"}]}""",
    )

    /**
     * expand=items,clients makes each list in the reply include its users and rules, which the
     * assertions read. The cast throws if the reply is not a JSON array.
     */
    private fun serverLists() = standIn.api("GET", "nginx/access-lists?expand=items,clients") as JsonArray

    private fun openAccessLists() {
        rule.signInAndOpen(standIn.url, "More")
        rule.onNodeWithText("Access lists").performClick()
    }

    @Test
    fun listsAccessListsWithCountsAndTags() {
        seedOffice()
        openAccessLists()
        // The counts come straight from seedOffice: one item, two clients and no hosts. The
        // singular and plural forms follow the count.
        rule.waitForText("1 user · 2 rules · used by 0 hosts")
        rule.onNodeWithText("Office").assertExists()
        rule.onNodeWithText("Satisfy any").assertExists()
        rule.onNodeWithText("Passes auth upstream").assertExists()
    }

    @Test
    fun createsAnAccessListOnceItsRuleIsValid() {
        openAccessLists()
        rule.onNodeWithContentDescription("Add access list").performClick()
        rule.waitForText("New access list")
        rule.onNodeWithText("Name").performTextInput("Office")
        // Add user and Add rule can sit below the fold of the form, so each is scrolled to before
        // the tap.
        rule.onNodeWithText("Add user").performScrollTo().performClick()
        rule.onNodeWithText("Username").performTextInput("ann")
        rule.onNodeWithText("Password").performTextInput("secret1")
        rule.onNodeWithText("Add rule").performScrollTo().performClick()
        val address = "IP address, CIDR range or \"all\""
        // The last octet, 300, is above 255, so saving must be refused with an IPv4 error. The
        // later single() check shows that this refused save created nothing on the server.
        rule.onNodeWithText(address).performTextInput("10.0.0.300")
        rule.onNodeWithTag("save").performClick()
        rule.waitForText("Not a valid IPv4 address")
        // The field is found by the text it now holds, and replacing that text sets a valid CIDR
        // range.
        rule.onNodeWithText("10.0.0.300").performTextReplacement("10.0.0.0/8")
        rule.onNodeWithTag("save").performClick()
        // The valid save returns to the list, which now reads 1 user and 1 rule.
        rule.waitForText("1 user · 1 rule · used by 0 hosts")
        val saved = serverLists().single().jsonObject
        assertEquals("ann", saved.getValue("items").jsonArray.single().jsonObject.getValue("username").jsonPrimitive.content)
        assertEquals("10.0.0.0/8", saved.getValue("clients").jsonArray.single().jsonObject.getValue("address").jsonPrimitive.content)
    }

    @Test
    fun ruleAddressesMustBeAnIpACidrRangeOrAll() {
        openAccessLists()
        rule.onNodeWithContentDescription("Add access list").performClick()
        rule.waitForText("New access list")
        rule.onNodeWithText("Name").performTextInput("Mixed")
        rule.onNodeWithText("Add rule").performScrollTo().performClick()
        // A /129 prefix is longer than the 128 bits of an IPv6 address, so the error names IPv6
        // rather than IPv4.
        rule.onNodeWithText("IP address, CIDR range or \"all\"").performTextInput("fe80::/129")
        rule.onNodeWithTag("save").performClick()
        rule.waitForText("Not a valid IPv6 address")
        // A host name is neither an IP address nor a CIDR range. This message appears after the
        // text change alone, with no further tap on save.
        rule.onNodeWithText("fe80::/129").performTextReplacement("example.com")
        rule.waitForText("Use an IP address, a CIDR range (10.0.0.0/8) or \"all\"")
        // An IPv6 CIDR range is accepted, which gives a list with 0 users and 1 rule.
        rule.onNodeWithText("example.com").performTextReplacement("2001:db8::/32")
        rule.onNodeWithTag("save").performClick()
        rule.waitForText("0 users · 1 rule · used by 0 hosts")
    }

    @Test
    fun editingKeepsAnExistingUsersPasswordWhenLeftEmpty() {
        seedOffice()
        openAccessLists()
        rule.waitForText("Office")
        rule.onNodeWithText("Office").performClick()
        // Waiting for this hint shows that the editor has opened with the seeded user loaded.
        rule.waitForText("Leave empty to keep the current password")
        rule.onNodeWithText("Office").performTextReplacement("Head office")
        // The tap switches Satisfy any off. The server then stores satisfy_any as false, and the
        // list shows Satisfy all.
        rule.onNodeWithText("Satisfy any").performScrollTo().performClick()
        rule.onNodeWithTag("save").performClick()
        rule.waitForText("Head office")
        rule.waitForText("Satisfy all")
        val saved = serverLists().single().jsonObject
        assertEquals("false", saved.getValue("satisfy_any").jsonPrimitive.content)
        // The seeded user is still on the list after the save, even though the form left its
        // password empty.
        assertEquals("ann", saved.getValue("items").jsonArray.single().jsonObject.getValue("username").jsonPrimitive.content)
    }

    @Test
    fun leavingWithUnsavedChangesAsksFirst() {
        seedOffice()
        openAccessLists()
        rule.waitForText("Office")
        rule.onNodeWithText("Office").performClick()
        rule.waitForText("Leave empty to keep the current password")
        rule.onNodeWithText("Office").performTextReplacement("Changed")
        // Pressing back with unsaved edits must raise the discard dialog instead of leaving at
        // once.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Discard changes?").assertExists()
        rule.onNodeWithText("Discard").performClick()
        // After discarding, the original name and counts are still listed, so nothing was saved.
        rule.waitForText("1 user · 2 rules · used by 0 hosts")
        rule.onNodeWithText("Office").assertExists()
    }

    @Test
    fun deletesAnAccessListAfterConfirming() {
        seedOffice()
        openAccessLists()
        rule.waitForText("Office")
        rule.onNodeWithText("Office").performClick()
        rule.waitForText("Leave empty to keep the current password")
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.onNodeWithText("Delete access list?").assertExists()
        // This Delete is the dialog's confirm button. The toolbar icon tapped before it was found
        // by content description, not by text.
        rule.onNodeWithText("Delete").performClick()
        // Polls the server until no list is left, because the delete may still be in progress when
        // the dialog closes.
        rule.waitUntil(10_000) { serverLists().isEmpty() }
        rule.waitForNoText("Office")
    }
}
