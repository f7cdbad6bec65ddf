/*
 * Tests creating certificates from the add button on the SSL tab. The cases are a Let's Encrypt
 * request with domain checks, the wildcard DNS rule and the key type, a custom upload validated
 * from picked files, and adding files to a custom certificate that has none. openSsl waits for the
 * add button, so each test starts with the list screen up. add then picks the kind from the menu
 * that the button opens.
 */
package io.github.galtetor.npmmobile.certificates

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.StandInRule
import io.github.galtetor.npmmobile.signInAndOpen
import io.github.galtetor.npmmobile.waitForTag
import io.github.galtetor.npmmobile.waitForText
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h880dp")
class NewCertificateTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun openSsl() {
        rule.signInAndOpen(standIn.url, "SSL")
        rule.waitForTag("cert-add")
    }

    private fun add(kind: String) {
        rule.onNodeWithTag("cert-add").performClick()
        rule.onNodeWithText(kind).performClick()
    }

    private fun tapInList(text: String) {
        // The list may still be loading when the screen opens.
        rule.waitUntil(10_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess }
        rule.onNodeWithText(text).performClick()
    }

    /**
     * The index picks among nodes with the same label, for example index 1 for the second Change
     * button. The node is scrolled into view before the click.
     */
    private fun tap(text: String, index: Int = 0) = rule.onAllNodesWithText(text)[index].performScrollTo().performClick()

    @Test
    fun letsEncryptChecksTheDomainsAndNeedsDnsForAWildcard() {
        // Only the first domain has a proxy host on the server. The check is expected to show it
        // as reachable and the second domain as having no DNS record.
        standIn.api("POST", "nginx/proxy-hosts", """{"domain_names":["a.example.com"],"forward_host":"10.0.0.1","forward_port":80}""")
        openSsl()
        add("Let's Encrypt")
        rule.onNodeWithTag("le-domain-0").performTextInput("a.example.com")
        // le-add-domain adds a second field, tagged le-domain-1, because domain fields are
        // numbered from 0.
        rule.onNodeWithTag("le-add-domain").performClick()
        rule.onNodeWithTag("le-domain-1").performTextInput("b.example.com")
        tapInList("Check")
        rule.waitForText("Reachable")
        rule.onNodeWithText("No DNS record found").assertExists()

        // With a wildcard among the domains, the request is refused until a DNS challenge is
        // chosen.
        rule.onNodeWithTag("le-domain-1").performTextReplacement("*.example.com")
        tapInList("Request certificate")
        rule.waitForText("Wildcard domains need a DNS challenge.")

        rule.onNodeWithText("Use a DNS challenge").performClick()
        rule.onNodeWithText("DNS provider").performClick()
        rule.onNodeWithText("Cloudflare").performClick()
        rule.onNodeWithText("Credentials file content").performTextInput("dns_cloudflare_api_token = t")
        // RSA is chosen as the key type, which is read back later from meta.key_type.
        tapInList("RSA")
        tapInList("Request certificate")
        rule.waitForTag("cert-add")
        rule.waitForText("Let's Encrypt · DNS (cloudflare)")
        val cert = standIn.api("GET", "nginx/certificates").jsonArray.single().jsonObject
        // The domains are stored in the order they were entered.
        assertEquals(listOf("a.example.com", "*.example.com"), cert.getValue("domain_names").jsonArray.map { it.jsonPrimitive.content })
        assertEquals("rsa", cert.getValue("meta").jsonObject.getValue("key_type").jsonPrimitive.content)
    }

    @Test
    fun aCustomCertificateIsValidatedThenUploaded() {
        val mine = TestCert("c.example.com", 30)
        openSsl()
        add("Custom certificate")
        rule.onNodeWithText("Name").performTextInput("My cert")
        tap("Browse")
        rule.answerPicker(rule.cacheFile("cert.pem", mine.certPem.toByteArray()))
        rule.waitForText("cert.pem")
        tap("Browse")
        rule.answerPicker(rule.cacheFile("other.key", TestCert("x.example.com", 30).keyPem.toByteArray()))
        // A key made for a different TestCert does not match the certificate, so the pair is
        // rejected with this message.
        rule.waitForText("These files don't form a valid certificate: The certificate key does not match the certificate")

        // The key slot now shows a Change button as well, and index 1 selects that one over the
        // certificate's.
        tap("Change", 1)
        rule.answerPicker(rule.cacheFile("key.pem", mine.keyPem.toByteArray()))
        rule.waitForText("c.example.com")
        tap("Browse")
        // A picked file that cannot be read shows an error, and saving still succeeds afterwards
        // with the files already chosen.
        rule.answerPicker(rule.cacheFile("gone.pem", null))
        rule.waitForText("Can't read that file")

        tap("Save certificate")
        rule.waitForText("My cert")
        val cert = standIn.api("GET", "nginx/certificates").jsonArray.single().jsonObject
        // The saved certificate's domain comes from the uploaded certificate file.
        assertEquals("c.example.com", cert.getValue("domain_names").jsonArray.single().jsonPrimitive.content)
    }

    @Test
    fun theFilesOfAnIncompleteCertificateAreAdded() {
        standIn.customCertificate("Empty")
        val files = TestCert("r.example.com", 30)
        openSsl()
        rule.waitForText("Empty")
        rule.onNodeWithText("Empty").performClick()
        // The detail of a certificate with no files offers to finish adding them, which leads to
        // the form for replacing files.
        tapInList("Finish adding files")
        rule.waitForText("Replace certificate files")
        tap("Browse")
        rule.answerPicker(rule.cacheFile("cert.pem", files.certPem.toByteArray()))
        rule.waitForText("cert.pem")
        tap("Browse")
        rule.answerPicker(rule.cacheFile("key.pem", files.keyPem.toByteArray()))
        // Once both files are uploaded, the certificate's domain is shown in place of the empty
        // entry.
        tap("Upload files")
        rule.waitForText("r.example.com")
    }
}
