package io.github.galtetor.npmmobile.hosts

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.StandInRule
import io.github.galtetor.npmmobile.signInAndOpen
import io.github.galtetor.npmmobile.waitForNoText
import io.github.galtetor.npmmobile.waitForTag
import io.github.galtetor.npmmobile.waitForText
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostEditorsTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun proxy(domain: String = "app.example.com") =
        standIn.seed("nginx/proxy-hosts", """{"domain_names":["$domain"],"forward_host":"10.0.0.5","forward_port":8080}""")

    /**
     * single() fails the test unless the list holds exactly one record.
     */
    private fun only(path: String): JsonObject = standIn.api("GET", path).jsonArray.single().jsonObject

    private fun JsonObject.str(key: String) = getValue(key).jsonPrimitive.content

    private fun openHosts(tab: String? = null, email: String? = null) {
        // Without an email the shared sign-in default is used. A given email always signs in with
        // password1, the secret the seeded users get.
        if (email == null) rule.signInAndOpen(standIn.url, "Hosts") else rule.signInAndOpen(standIn.url, "Hosts", email, "password1")
        // The proxy list is the first page, so its tag shows the Hosts tab is ready before another
        // tab is picked by its label.
        rule.waitForTag("hostlist-Proxy")
        tab?.let { rule.onNodeWithText(it).performClick() }
    }

    private fun openHost(id: Int) {
        // The row tag is awaited because the list loads after the tab opens. The save tag then
        // marks an editor that accepts changes.
        rule.waitForTag("host-$id")
        rule.onNodeWithTag("host-$id").performClick()
        rule.waitForTag("save")
    }

    private fun type(tag: String, text: String) {
        // Scrolling first brings a field below the fold into reach. Clearing before input replaces
        // the old text, since performTextInput adds to existing text.
        rule.onNodeWithTag(tag).performScrollTo().performTextClearance()
        rule.onNodeWithTag(tag).performTextInput(text)
    }

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * [field] is the text the dropdown currently shows, such as "None" or "301 Moved permanently".
     * Clicking it opens the list, and [option] must appear before it can be picked.
     */
    private fun choose(field: String, option: String) {
        click(field)
        rule.waitForText(option)
        rule.onNodeWithText(option).performScrollTo().performClick()
    }

    /** Saves and waits until the editor has closed. */
    private fun save() {
        rule.onNodeWithTag("save").performClick()
        // If the server rejects the save, the editor stays open and this wait fails after 10
        // seconds.
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("save")).fetchSemanticsNodes().isEmpty() }
    }

    /** The editor's SSL tab, not the bottom bar's. */
    private fun sslTab() = rule.onNode(hasText("SSL") and hasTestTag("tab-SSL").not()).performClick()

    @Test
    fun createAProxyHostWithItsOptions() {
        standIn.seed("nginx/access-lists", """{"name":"Office","clients":[{"address":"10.0.0.0/8","directive":"allow"}]}""")
        openHosts()
        rule.onNodeWithContentDescription("New proxy host").performClick()
        rule.waitForText("New proxy host")
        type("domains", "app.example.com ")
        type("forwardHost", "10.0.0.5")
        type("forwardPort", "8080")
        click("Cache assets")
        click("Websockets support")
        choose("Publicly accessible", "Office")
        // Locations and Advanced are editor tabs. The location row's fields have no tags, so they
        // are reached through their label text.
        rule.onNodeWithText("Locations").performClick()
        click("Add location")
        rule.onNodeWithText("Path").performTextClearance()
        rule.onNodeWithText("Path").performTextInput("/api")
        rule.onNodeWithText("Hostname or IP (optionally /path)").performTextInput("10.0.0.6")
        rule.onNodeWithText("Advanced").performClick()
        type("advanced", "client_max_body_size 10m;")
        save()
        rule.waitForText("app.example.com")
        val host = only("nginx/proxy-hosts")
        assertEquals("10.0.0.5", host.str("forward_host"))
        assertEquals("8080", host.str("forward_port"))
        assertEquals("true", host.str("caching_enabled"))
        assertEquals("false", host.str("allow_websocket_upgrade"))
        assertEquals("1", host.str("access_list_id"))
        assertEquals("client_max_body_size 10m;", host.str("advanced_config"))
        assertEquals("/api", host.getValue("locations").jsonArray.single().jsonObject.str("path"))
    }

    @Test
    fun badInputShowsFieldErrorsAndSavesNothing() {
        openHosts()
        rule.onNodeWithContentDescription("New proxy host").performClick()
        rule.waitForTag("save")
        // Saving an empty form must report all three missing fields at once.
        rule.onNodeWithTag("save").performClick()
        rule.waitForText("Add at least one domain")
        rule.onNodeWithText("Enter a hostname or IP").assertExists()
        rule.onNodeWithText("Enter a port").assertExists()
        type("domains", "app.example.com ")
        type("forwardHost", "http://10.0.0.5")
        // 70000 is above the 65535 port limit, and a scheme in the forward host is refused. Both
        // errors show together.
        type("forwardPort", "70000")
        rule.onNodeWithTag("save").performClick()
        rule.waitForText("Leave out the scheme (http://)")
        rule.onNodeWithText("Port must be 1–65535").assertExists()
        // Neither attempt may reach the server.
        assertEquals(0, standIn.api("GET", "nginx/proxy-hosts").jsonArray.size)
    }

    @Test
    fun editAProxyHostSavesWithPut() {
        val id = proxy()
        openHosts()
        openHost(id)
        rule.onNodeWithText("Edit proxy host").assertExists()
        rule.onNodeWithText("8080").assertExists()
        type("forwardPort", "9090")
        save()
        assertEquals("9090", standIn.api("GET", "nginx/proxy-hosts/$id").jsonObject.str("forward_port"))
    }

    @Test
    fun leavingWithUnsavedChangesAsksFirst() {
        val id = proxy()
        openHosts()
        openHost(id)
        type("forwardHost", "10.0.0.7")
        // Back with an edited field must ask before leaving. Discarding keeps the stored
        // forward_host at 10.0.0.5.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("Discard changes?")
        rule.onNodeWithText("Discard").performClick()
        rule.waitForTag("tab-Hosts")
        assertEquals("10.0.0.5", standIn.api("GET", "nginx/proxy-hosts/$id").jsonObject.str("forward_host"))
    }

    @Test
    fun aUserWhoMayOnlyViewGetsAReadOnlyEditor() {
        val user = standIn.seed("users", """{"name":"Viewer","email":"viewer@example.com","roles":[],"auth":{"type":"password","secret":"password1"}}""")
        // Only proxy_hosts gets view rights, so the editor opens with the read-only notice and no
        // save button.
        standIn.api("PUT", "users/$user/permissions", """{"visibility":"all","proxy_hosts":"view"}""")
        val id = proxy()
        openHosts(email = "viewer@example.com")
        rule.waitForTag("host-$id")
        rule.onNodeWithTag("host-$id").performClick()
        rule.waitForText("Your NPM user can view but not change proxy hosts.")
        // For a user who may only view, the title drops "Edit".
        rule.onNodeWithText("Proxy host").assertExists()
        rule.onNodeWithTag("save").assertDoesNotExist()
    }

    @Test
    fun createAndEditARedirectionHost() {
        openHosts("Redirections")
        rule.onNodeWithContentDescription("New redirection host").performClick()
        rule.waitForTag("save")
        type("domains", "old.example.com ")
        click("https")
        type("target", "new.example.com/path")
        // The code dropdown shows its current choice. A new redirection starts at 301 here and is
        // switched to 302.
        choose("301 Moved permanently", "302 Found")
        click("Preserve path")
        save()
        val host = only("nginx/redirection-hosts")
        assertEquals("https", host.str("forward_scheme"))
        assertEquals("new.example.com/path", host.str("forward_domain_name"))
        assertEquals("302", host.str("forward_http_code"))
        assertEquals("false", host.str("preserve_path"))
        assertEquals("true", host.str("block_exploits"))
        // The id comes back as JSON content text, so it is converted before its row tag is built.
        openHost(host.str("id").toInt())
        rule.onNodeWithText("302 Found").assertExists()
        choose("302 Found", "308 Permanent redirect")
        rule.onNodeWithText("Advanced").performClick()
        type("advanced", "return 308;")
        save()
        val edited = only("nginx/redirection-hosts")
        assertEquals("308", edited.str("forward_http_code"))
        assertEquals("return 308;", edited.str("advanced_config"))
    }

    @Test
    fun createAndEditAStreamWithATlsCertificate() {
        standIn.seed("nginx/certificates", """{"provider":"letsencrypt","domain_names":["db.example.com"]}""")
        openHosts("Streams")
        rule.onNodeWithContentDescription("New stream").performClick()
        rule.waitForTag("save")
        type("incomingPort", "2222")
        type("forwardHost", "db")
        type("forwardPort", "5432")
        click("UDP forwarding")
        choose("None", "db.example.com")
        save()
        val stream = only("nginx/streams")
        assertEquals("2222", stream.str("incoming_port"))
        assertEquals("true", stream.str("udp_forwarding"))
        assertEquals("1", stream.str("certificate_id"))
        openHost(stream.str("id").toInt())
        // Switching TCP forwarding off hides the TLS choice. The save then stores certificate_id
        // 0, dropping the certificate picked earlier.
        click("TCP forwarding")
        rule.onNodeWithText("TLS (optional)").assertDoesNotExist()
        save()
        val saved = only("nginx/streams")
        assertEquals("false", saved.str("tcp_forwarding"))
        assertEquals("0", saved.str("certificate_id"))
    }

    @Test
    fun createAndEditA404Host() {
        openHosts("404 hosts")
        rule.onNodeWithContentDescription("New 404 host").performClick()
        rule.waitForTag("save")
        type("domains", "gone.example.com ")
        save()
        // The new host's id is read from the server, since the editor created it.
        val id = only("nginx/dead-hosts").str("id").toInt()
        openHost(id)
        rule.onNodeWithText("Advanced").performClick()
        type("advanced", "return 410;")
        save()
        assertEquals("return 410;", only("nginx/dead-hosts").str("advanced_config"))
    }

    @Test
    fun anExistingCertificateWarnsWhenItDoesNotCoverTheDomainsAndTheOptionsAreSaved() {
        standIn.seed("nginx/certificates", """{"provider":"letsencrypt","domain_names":["other.example.com"]}""")
        val id = proxy()
        openHosts()
        openHost(id)
        sslTab()
        choose("None", "other.example.com")
        // A certificate for other.example.com on a host for app.example.com must show a warning,
        // yet saving is still allowed.
        rule.waitForText("This certificate doesn't cover app.example.com")
        // The switches of Force SSL, HTTP/2, HSTS and HSTS for subdomains, in that order.
        repeat(4) { rule.onAllNodes(isToggleable())[it].performScrollTo().performClick() }
        save()
        val host = standIn.api("GET", "nginx/proxy-hosts/$id").jsonObject
        assertEquals("1", host.str("certificate_id"))
        listOf("ssl_forced", "http2_support", "hsts_enabled", "hsts_subdomains").forEach { assertEquals(it, "true", host.str(it)) }
    }

    @Test
    fun aNewLetsEncryptCertificateIsRequestedWithADnsChallenge() {
        val id = proxy()
        openHosts()
        openHost(id)
        sslTab()
        choose("None", "Request a new certificate")
        click("Use a DNS challenge")
        // Saving with a DNS challenge but no provider must stop with an error instead of closing
        // the editor.
        rule.onNodeWithTag("save").performClick()
        rule.waitForText("Choose a DNS provider")
        choose("DNS provider", "Cloudflare")
        // The credentials and propagation fields are found by label. The 120 typed here must reach
        // meta.propagation_seconds.
        rule.onNodeWithText("Credentials file content").performTextInput("dns_cloudflare_api_token = abc")
        rule.onNodeWithText("Propagation seconds (optional)").performTextInput("120")
        save()
        val certificate = only("nginx/certificates")
        // One save both creates the certificate and links it, so the host's certificate_id equals
        // the new certificate's id.
        assertEquals(certificate.str("id"), standIn.api("GET", "nginx/proxy-hosts/$id").jsonObject.str("certificate_id"))
        val meta = certificate.getValue("meta").jsonObject
        assertEquals("cloudflare", meta.str("dns_provider"))
        assertEquals("120", meta.str("propagation_seconds"))
    }

    @Test
    fun theEditorMenuDisablesOpensAndDeletesTheHost() {
        val id = proxy()
        openHosts()
        openHost(id)
        rule.onNodeWithContentDescription("More actions").performClick()
        rule.onNodeWithText("Disable").performClick()
        // The match leaves out the proxy list, so a "Disabled" label on the list row cannot
        // satisfy the wait.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Disabled") and hasAnyAncestor(hasTestTag("hostlist-Proxy")).not()).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("false", standIn.api("GET", "nginx/proxy-hosts/$id").jsonObject.str("enabled"))
        rule.onNodeWithContentDescription("More actions").performClick()
        rule.onNodeWithText("Open in browser").performClick()
        // Robolectric records the browser launch instead of carrying it out, so the intent can be
        // read back.
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("http://app.example.com", started.dataString)
        rule.onNodeWithContentDescription("More actions").performClick()
        // The menu's Delete only opens a confirmation. The dialog's Delete button removes the host
        // and returns to the empty list.
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("Delete proxy host?")
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("No proxy hosts yet")
        assertTrue(standIn.api("GET", "nginx/proxy-hosts").jsonArray.isEmpty())
    }

    @Test
    fun aSaveTheServerRejectsShowsItsErrorAndStays() {
        // The seeded host already uses app.example.com, so the server rejects the new host's save.
        proxy()
        openHosts()
        rule.onNodeWithContentDescription("New proxy host").performClick()
        rule.waitForTag("save")
        type("domains", "app.example.com ")
        type("forwardHost", "10.0.0.6")
        type("forwardPort", "80")
        rule.onNodeWithTag("save").performClick()
        rule.waitForText("app.example.com is already in use")
        // The editor stays open on its title, and the server still holds only the seeded host.
        rule.onNodeWithText("New proxy host").assertExists()
        assertEquals(1, standIn.api("GET", "nginx/proxy-hosts").jsonArray.size)
    }

    @Test
    fun theEditorOfAHostDeletedElsewhereCloses() {
        val id = proxy()
        openHosts()
        rule.waitForTag("host-$id")
        // The host is removed on the server while its row is still listed in the app.
        standIn.api("DELETE", "nginx/proxy-hosts/$id")
        rule.onNodeWithTag("host-$id").performClick()
        // Opening it finds the host gone, so the editor closes instead of offering a retry.
        rule.waitForNoText("Edit proxy host")
        rule.onNodeWithTag("hostlist-Proxy").assertExists()
        rule.onNodeWithText("Retry").assertDoesNotExist()
    }
}
