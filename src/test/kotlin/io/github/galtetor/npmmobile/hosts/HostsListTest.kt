package io.github.galtetor.npmmobile.hosts

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.StandInRule
import io.github.galtetor.npmmobile.signInAndOpen
import io.github.galtetor.npmmobile.waitForNoText
import io.github.galtetor.npmmobile.waitForText
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostsListTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * [extra] is spliced raw after forward_port, so it must begin with a comma. For example,
     * ,"advanced_config":"location / {" adds one more field to the object.
     */
    private fun proxy(domain: String, forwardHost: String = "10.0.0.5", extra: String = ""): Int =
        standIn.seed("nginx/proxy-hosts", """{"domain_names":["$domain"],"forward_host":"$forwardHost","forward_port":8080$extra}""")

    private fun openHosts(email: String? = null, password: String? = null) {
        // A given email needs a password, and the !! fails the test if it is left out.
        if (email == null) rule.signInAndOpen(standIn.url, "Hosts") else rule.signInAndOpen(standIn.url, "Hosts", email, password!!)
    }

    /** A node with [text] on the page of [kind]; the pager also composes the pages next to it. */
    private fun inList(kind: String, text: String): SemanticsMatcher =
        hasText(text, substring = true) and hasAnyAncestor(hasTestTag("hostlist-$kind"))

    /**
     * Polls for up to 10 seconds, because the list loads after the tab shows.
     */
    private fun waitIn(kind: String, text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(inList(kind, text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Returns the stored enabled flag as its text, "true" or "false".
     */
    private fun enabled(kindPath: String, id: Int) =
        standIn.api("GET", "$kindPath/$id").jsonObject.getValue("enabled").jsonPrimitive.content

    @Test
    fun eachKindHasItsTabAndAnEmptyKindSaysSo() {
        proxy("app.example.com")
        openHosts()
        waitIn("Proxy", "app.example.com")
        // The row's second line shows the forward target as scheme, host and port.
        rule.onNode(inList("Proxy", "→ http://10.0.0.5:8080")).assertExists()
        rule.onNodeWithText("Redirections").performClick()
        // A kind with no hosts shows a placeholder instead of rows.
        waitIn("Redirection", "No redirections yet")
        rule.onNode(inList("Redirection", "Tap + to add one.")).assertExists()
    }

    private fun user(email: String, permissions: String) {
        // The new user's id comes from the POST response and is needed for the permissions path.
        val id = standIn.api(
            "POST", "users",
            """{"name":"Viewer","email":"$email","roles":[],"auth":{"type":"password","secret":"password1"}}""",
        ).jsonObject.getValue("id").jsonPrimitive.content
        standIn.api("PUT", "users/$id/permissions", permissions)
    }

    @Test
    fun aUserWhoMayViewNoHostsIsToldSo() {
        // With every kind hidden there is no tab to show, only the message.
        user("none@example.com", """{"proxy_hosts":"hidden","redirection_hosts":"hidden","dead_hosts":"hidden","streams":"hidden"}""")
        openHosts("none@example.com", "password1")
        rule.waitForText("You can't view any hosts.")
    }

    @Test
    fun onlyViewableKindsGetATabAndViewingHasNoManageActions() {
        // Only proxy_hosts is viewable. So Redirections gets no tab, the + button is gone, and the
        // row menu offers copying but no toggle or Delete.
        user("viewer@example.com", """{"visibility":"all","proxy_hosts":"view","redirection_hosts":"hidden","dead_hosts":"hidden","streams":"hidden"}""")
        val host = proxy("app.example.com")
        openHosts("viewer@example.com", "password1")
        waitIn("Proxy", "app.example.com")
        rule.onNodeWithText("Redirections").assertDoesNotExist()
        rule.onNodeWithContentDescription("New proxy host").assertDoesNotExist()
        rule.onNodeWithTag("hostmenu-$host").performClick()
        rule.waitForText("Copy domain")
        rule.onNodeWithTag("toggle-$host").assertDoesNotExist()
        rule.onNodeWithText("Delete").assertDoesNotExist()
    }

    @Test
    fun searchFiltersByDomainTargetAndPort() {
        proxy("app.example.com", "10.0.0.5")
        proxy("shop.example.com", "10.0.0.9")
        standIn.api("POST", "nginx/streams", """{"incoming_port":2222,"forwarding_host":"db","forwarding_port":5432,"udp_forwarding":true}""")
        openHosts()
        waitIn("Proxy", "shop.example.com")
        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNodeWithTag("search").performTextInput("10.0.0.9")
        rule.waitForNoText("app.example.com", substring = true)
        rule.onNode(inList("Proxy", "shop.example.com")).assertExists()
        // performTextInput appends, so the query becomes 10.0.0.99. That matches no host, and the
        // empty message quotes it.
        rule.onNodeWithTag("search").performTextInput("9")
        waitIn("Proxy", "No matches")
        rule.onNode(inList("Proxy", "Nothing matches \"10.0.0.99\".")).assertExists()
        rule.onNodeWithText("Streams").performClick()
        // The stream row only reappears because closing search clears the query.
        rule.onNodeWithContentDescription("Close search").performClick()
        waitIn("Stream", "TCP + UDP → db:5432")
        rule.onNodeWithContentDescription("Search").performClick()
        // "udp" matches the stream, which forwards UDP as well as TCP.
        rule.onNodeWithTag("search").performTextInput("udp")
        rule.onNode(inList("Stream", "Port 2222")).assertExists()
    }

    @Test
    fun refreshShowsHostsAddedElsewhere() {
        proxy("app.example.com")
        openHosts()
        waitIn("Proxy", "app.example.com")
        proxy("new.example.com")
        // Both the Refresh action and a swipe down on the list reload hosts added on the server
        // after the list loaded.
        rule.onNodeWithText("Refresh").performClick()
        waitIn("Proxy", "new.example.com")
        proxy("pulled.example.com")
        rule.onNodeWithTag("hostlist-Proxy").performTouchInput { swipeDown() }
        waitIn("Proxy", "pulled.example.com")
    }

    @Test
    fun aRefreshThatFailsKeepsTheHostsAndShowsTheError() {
        proxy("app.example.com")
        openHosts()
        waitIn("Proxy", "app.example.com")
        // With the server gone the reload fails. The error and Retry show on the Proxy page while
        // the loaded row stays.
        standIn.server.stop()
        rule.onNodeWithText("Refresh").performClick()
        waitIn("Proxy", "Retry")
        rule.onNode(inList("Proxy", "app.example.com")).assertExists()
    }

    @Test
    fun statusShowsOfflineAndDisabledHostsAndTheNginxError() {
        // The unclosed brace in advanced_config makes nginx reject this host. The list marks it
        // Offline, and its detail shows the error.
        proxy("broken.example.com", extra = ""","advanced_config":"location / {"""")
        val off = proxy("off.example.com")
        // The disable call sends an empty JSON object as its body.
        standIn.api("POST", "nginx/proxy-hosts/$off/disable", "{}")
        proxy("ok.example.com")
        openHosts()
        waitIn("Proxy", "ok.example.com")
        rule.onNode(inList("Proxy", "Offline")).assertExists()
        rule.onNode(inList("Proxy", "Disabled")).assertExists()
        rule.onNodeWithText("broken.example.com").performClick()
        rule.waitForText("nginx rejected the configuration")
        rule.onNodeWithText("Details").performClick()
        rule.waitForText("unexpected end of file")
    }

    @Test
    fun theMenuDisablesAndEnablesAHost() {
        val id = proxy("app.example.com")
        openHosts()
        waitIn("Proxy", "app.example.com")
        rule.onNodeWithTag("hostmenu-$id").performClick()
        // The menu's toggle item flips the host. The list row and a message both confirm it before
        // the server is checked.
        rule.onNodeWithTag("toggle-$id").performClick()
        waitIn("Proxy", "Disabled")
        rule.waitForText("Disabled app.example.com")
        assertEquals("false", enabled("nginx/proxy-hosts", id))
        rule.onNodeWithTag("hostmenu-$id").performClick()
        rule.onNodeWithText("Enable").performClick()
        rule.waitForText("Enabled app.example.com")
        assertEquals("true", enabled("nginx/proxy-hosts", id))
    }

    @Test
    fun theMenuDeletesAHostAfterConfirming() {
        val id = proxy("app.example.com")
        openHosts()
        waitIn("Proxy", "app.example.com")
        rule.onNodeWithTag("hostmenu-$id").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("Delete proxy host?")
        // Cancelling first must leave the host in place; only the second, confirmed Delete removes
        // it.
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithTag("hostmenu-$id").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("Delete proxy host?")
        rule.onNodeWithText("Delete").performClick()
        waitIn("Proxy", "No proxy hosts yet")
        assertEquals(0, standIn.api("GET", "nginx/proxy-hosts").jsonArray.size)
    }

    @Test
    fun theMenuCopiesTheDomainAndNameAndOpensTheDomain() {
        val id = proxy("app.example.com")
        // The PUT replaces the domains, so the host has a wildcard first and a plain name second.
        standIn.api("PUT", "nginx/proxy-hosts/$id", """{"domain_names":["*.example.com","app.example.com"]}""")
        openHosts()
        waitIn("Proxy", "*.example.com")
        val clipboard = ApplicationProvider.getApplicationContext<android.app.Application>()
            .getSystemService(ClipboardManager::class.java)!!
        rule.onNodeWithTag("hostmenu-$id").performClick()
        rule.onNodeWithText("Copy domain").performClick()
        // Copy domain takes only the first domain. Copy name joins all of them with a comma and a
        // space.
        assertEquals("*.example.com", clipboard.primaryClip!!.getItemAt(0).text.toString())
        rule.onNodeWithTag("hostmenu-$id").performClick()
        rule.onNodeWithText("Copy name").performClick()
        assertEquals("*.example.com, app.example.com", clipboard.primaryClip!!.getItemAt(0).text.toString())
        rule.onNodeWithTag("hostmenu-$id").performClick()
        // The open item names app.example.com, skipping the wildcard, and launches it over https.
        rule.onNodeWithText("Open app.example.com").performClick()
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://app.example.com", started.dataString)
    }
}
