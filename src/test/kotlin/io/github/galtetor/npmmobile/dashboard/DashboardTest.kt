package io.github.galtetor.npmmobile.dashboard

import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.StandInRule
import io.github.galtetor.npmmobile.submitSignIn
import io.github.galtetor.npmmobile.waitForText
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.security.KeyStore
import java.util.Base64
import kotlin.io.path.createTempDirectory
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import npmstandin.NpmStandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class DashboardTest {
    @get:Rule(order = 0) val standIn = StandInRule(latestVersion = "v2.13.0")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun deadHost(domain: String, config: String = "") =
        standIn.api("POST", "nginx/dead-hosts", """{"domain_names":["$domain"],"advanced_config":"$config"}""")
            .jsonObject.getValue("id").jsonPrimitive.int

    private fun signIn() {
        rule.submitSignIn(standIn.url)
        rule.waitForText("Attention")
    }

    private fun tile(label: String, count: String) = rule.onNode(hasText(label) and hasText(count))

    @Test
    fun overviewCountsHostsByKind() {
        deadHost("a.example.com")
        deadHost("b.example.com")
        standIn.api("POST", "nginx/streams", """{"incoming_port":9000,"forwarding_host":"localhost","forwarding_port":80}""")
        signIn()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("404 hosts") and hasText("2")).fetchSemanticsNodes().isNotEmpty() }
        tile("Streams", "1").assertExists()
        tile("Proxy hosts", "0").assertExists()
        tile("Redirections", "0").assertExists()
    }

    @Test
    fun withNothingWrongAllIsGoodAndDisabledHostsAreOnlyNoted() {
        // Disabled wins over a broken config: the host is noted, not listed as offline.
        val id = deadHost("off.example.com", "location / {")
        standIn.api("POST", "nginx/dead-hosts/$id/disable")
        signIn()
        rule.waitForText("(1 disabled host)")
        rule.onNodeWithText("All good").assertExists()
    }

    @Test
    fun offlineHostsAndCertificatesExpiringWithinThreeWeeksNeedAttention() {
        deadHost("broken.example.com", "location / {")
        deadHost("fine.example.com")
        uploadCertificate("Soon", validDays = 10)
        uploadCertificate("Later", validDays = 60)
        // A custom certificate without files has no expiry to warn about.
        standIn.api("POST", "nginx/certificates", """{"provider":"other","nice_name":"Empty"}""")
        signIn()
        rule.waitForText("broken.example.com")
        rule.onNodeWithText("expecting \"}\"", substring = true).assertExists()
        rule.waitForText("Soon")
        rule.onNodeWithText("Expires in 9 days").assertExists()
        rule.onNodeWithText("fine.example.com").assertDoesNotExist()
        rule.onNodeWithText("Later").assertDoesNotExist()
        rule.onNodeWithText("Empty").assertDoesNotExist()
        rule.onNodeWithText("All good").assertDoesNotExist()
    }

    @Test
    fun aNewerVersionShowsTheBannerThatOpensItsReleaseNotes() {
        signIn()
        rule.waitForText("NPM v2.13.0 is available")
        rule.onNodeWithText("This server runs v2.12.6. Tap for release notes.").performClick()
        val opened = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://github.com/NginxProxyManager/nginx-proxy-manager/releases/tag/v2.13.0", opened.dataString)
    }

    @Test
    fun pullToRefreshReloadsAndAnUnreachableServerShowsTheErrorUntilRetried() {
        // A stand-in on a fixed port, so it can go away and come back under the same address.
        val port = URI(standIn.url).port
        standIn.server.stop()
        standIn.server = NpmStandIn(port = port).start()
        signIn()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("404 hosts") and hasText("0")).fetchSemanticsNodes().isNotEmpty() }
        deadHost("new.example.com")
        rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("404 hosts") and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
        // This stand-in runs the latest version: no banner.
        rule.onNodeWithText("is available", substring = true).assertDoesNotExist()

        standIn.server.stop()
        rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        rule.waitForText("Can't reach")
        standIn.server.start()
        rule.onNodeWithText("Retry").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Can't reach", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    /** A custom certificate whose uploaded files are valid for [validDays] from now. */
    private fun uploadCertificate(name: String, validDays: Int) {
        val id = standIn.api("POST", "nginx/certificates", """{"provider":"other","nice_name":"$name"}""")
            .jsonObject.getValue("id").jsonPrimitive.int
        val store = File(createTempDirectory().toFile(), "cert.p12")
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        ProcessBuilder(keytool, "-genkeypair", "-alias", "c", "-keyalg", "EC", "-dname", "CN=$name.example.com",
            "-validity", "$validDays", "-keystore", store.path, "-storetype", "PKCS12", "-storepass", "secret")
            .start().waitFor()
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "secret".toCharArray()) } }
        fun pem(type: String, der: ByteArray) =
            "-----BEGIN $type-----\n${Base64.getMimeEncoder().encodeToString(der)}\n-----END $type-----\n"
        val files = mapOf(
            "certificate" to pem("CERTIFICATE", keys.getCertificate("c").encoded),
            "certificate_key" to pem("PRIVATE KEY", keys.getKey("c", "secret".toCharArray()).encoded),
        )
        val body = files.entries.joinToString("") { (part, text) ->
            "--b\r\nContent-Disposition: form-data; name=\"$part\"; filename=\"$part.pem\"\r\n\r\n$text\r\n"
        } + "--b--\r\n"
        val token = standIn.api("GET", "tokens").jsonObject.getValue("token").jsonPrimitive.content
        val request = HttpRequest.newBuilder(URI("${standIn.url}/api/nginx/certificates/$id/upload"))
            .header("Authorization", "Bearer $token")
            .header("Content-Type", "multipart/form-data; boundary=b")
            .POST(HttpRequest.BodyPublishers.ofString(body))
            .build()
        assertEquals(200, HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).statusCode())
    }
}
