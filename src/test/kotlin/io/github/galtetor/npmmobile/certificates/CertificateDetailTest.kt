/*
 * Exercises the certificate detail screen on the SSL tab. The tests cover its summary rows and the
 * hosts using the certificate, renewal, deletion with a warning that counts hosts, zip download
 * and pfx import. Helpers seed Let's Encrypt certificates and proxy hosts on the server, sign in
 * and open a certificate by its title. They then wait for the Used by section, which marks the
 * details as loaded. scrollTo retries until a wanted node exists in the lazy detail list.
 */
package io.github.galtetor.npmmobile.certificates

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.StandInRule
import io.github.galtetor.npmmobile.signInAndOpen
import io.github.galtetor.npmmobile.waitForText
import java.io.File
import java.util.zip.ZipFile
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
class CertificateDetailTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Returns the id the server gives the new certificate, which proxyHost uses to attach hosts to
     * it.
     */
    private fun letsEncrypt(domain: String) =
        standIn.seed("nginx/certificates", """{"provider":"letsencrypt","domain_names":["$domain"]}""")

    /**
     * certificate_id 0 means no certificate: after a delete, the delete test reads every host back
     * with 0.
     */
    private fun proxyHost(domain: String, certificateId: Int) = standIn.api(
        "POST", "nginx/proxy-hosts",
        """{"domain_names":["$domain"],"forward_host":"10.0.0.1","forward_port":80,"certificate_id":$certificateId}""",
    )

    private fun openSsl(title: String) {
        rule.signInAndOpen(standIn.url, "SSL")
        rule.waitForText(title)
    }

    /** Signs in, opens the SSL tab and the certificate titled [title]. */
    private fun open(title: String) {
        openSsl(title)
        rule.onNodeWithText(title).performClick()
        rule.waitForText("Used by")
    }

    /** Scrolls the details to [node], waiting for it to load. */
    private fun scrollTo(node: SemanticsMatcher) =
        rule.waitUntil(10_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(node) }.isSuccess }

    private fun tap(text: String) {
        scrollTo(hasText(text))
        rule.onNodeWithText(text).performClick()
    }

    @Test
    fun detailsShowExpiryProviderDomainsAndTheHostsUsingIt() {
        val id = letsEncrypt("a.example.com")
        proxyHost("a.example.com", id)
        // This host uses certificate 0, so only the first host should appear under Used by.
        proxyHost("b.example.com", 0)
        open("a.example.com")
        rule.onAllNodesWithText("Let's Encrypt · HTTP").assertCountEquals(2)
        listOf("Domains", "Provider", "Valid until", "Created", "Owner").forEach { rule.onNodeWithText(it).assertExists() }
        // Used-by rows are tagged by domain. Scrolling to the first row makes sure the rows have
        // loaded before the test asserts that the other host's row is absent.
        scrollTo(hasTestTag("usedby-a.example.com"))
        rule.onNodeWithTag("usedby-b.example.com").assertDoesNotExist()
        // Tapping a host that uses the certificate opens that host's editor.
        rule.onNodeWithTag("usedby-a.example.com").performClick()
        rule.waitForText("Edit proxy host")
    }

    @Test
    fun aCertificateGoneMeanwhileShowsTheError() {
        val id = letsEncrypt("a.example.com")
        openSsl("a.example.com")
        // The certificate is deleted on the server after the list has loaded. Tapping the stale
        // row then shows the not-found error with the id, plus a Retry button.
        standIn.api("DELETE", "nginx/certificates/$id")
        rule.onNodeWithText("a.example.com").performClick()
        rule.waitForText("Not Found - $id")
        rule.onNodeWithText("Retry").assertExists()
    }

    @Test
    fun renewAsksTheServerAndAnErrorShows() {
        letsEncrypt("a.example.com")
        standIn.customCertificate("Mine", TestCert("mine.example.com", 30))
        open("a.example.com")
        tap("Renew certificate")
        rule.waitForText("Certificate renewed")
        // The renewal must reach the server, which the renewed action in the audit log shows.
        val actions = standIn.api("GET", "audit-log").jsonArray.map { it.jsonObject.getValue("action").jsonPrimitive.content }
        assert("renewed" in actions)

        // Back returns to the certificate list, where the custom certificate is opened next.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForText("Mine")
        rule.onNodeWithText("Mine").performClick()
        rule.waitForText("Used by")
        tap("Renew certificate")
        rule.waitForText("Only Let's Encrypt certificates can be renewed")
    }

    @Test
    fun deleteWarnsHowManyHostsFallBackToHttp() {
        val id = letsEncrypt("a.example.com")
        proxyHost("a.example.com", id)
        proxyHost("www.example.com", id)
        open("a.example.com")
        // Waiting until the second host's row is listed means both using hosts are loaded before
        // the dialog counts them.
        scrollTo(hasTestTag("usedby-www.example.com"))
        tap("Delete certificate")
        // Two hosts use the certificate, so the warning reads 2 host(s).
        rule.onNodeWithText("2 host(s) use this certificate and will fall back to plain HTTP.").assertExists()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("No certificates yet.")
        val hosts = standIn.api("GET", "nginx/proxy-hosts").jsonArray
        // Both hosts are still there after the delete, each with certificate_id 0.
        assertEquals(listOf("0", "0"), hosts.map { it.jsonObject.getValue("certificate_id").jsonPrimitive.content })
    }

    @Test
    fun downloadSavesTheFilesAsAZip() {
        standIn.customCertificate("Mine", TestCert("mine.example.com", 30))
        open("Mine")
        tap("Download files (.zip)")
        val target = rule.cacheFile("saved.zip", null)
        val request = rule.answerPicker(target)
        // answerPicker returns the intent the app sent. Its suggested title carries the
        // certificate id, which is 1 here because this is the only certificate.
        assertEquals("certificate-1.zip", request.getStringExtra(Intent.EXTRA_TITLE))
        rule.waitForText("Files saved")
        // The zip must hold exactly the certificate and the key PEM files, in that order.
        val names = ZipFile(File(target.path!!)).use { zip -> zip.entries().toList().map { it.name } }
        assertEquals(listOf("cert.pem", "privkey.pem"), names)
    }

    @Test
    fun aPfxFileReplacesTheFiles() {
        standIn.customCertificate("Mine", TestCert("old.example.com", 30))
        open("Mine")
        tap("Import / replace (.pfx)")
        // A valid pfx for another domain replaces the files, and the details then show the new
        // domain.
        rule.answerPicker(rule.cacheFile("new.pfx", TestCert("new.example.com", 30).pfx()))
        rule.waitForText("Certificate files replaced")
        rule.onNodeWithText("new.example.com").assertExists()

        tap("Import / replace (.pfx)")
        // Plain text bytes are not a pfx, so the import fails with the generic error.
        rule.answerPicker(rule.cacheFile("bad.pfx", "not a pfx".toByteArray()))
        rule.waitForText("Something went wrong")
    }
}
