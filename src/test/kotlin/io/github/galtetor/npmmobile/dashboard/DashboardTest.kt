package io.github.galtetor.npmmobile.dashboard

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.StandInRule
import io.github.galtetor.npmmobile.certificates.TestCert
import io.github.galtetor.npmmobile.certificates.customCertificate
import io.github.galtetor.npmmobile.submitSignIn
import io.github.galtetor.npmmobile.waitForNoText
import io.github.galtetor.npmmobile.waitForText
import java.net.URI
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
        standIn.seed("nginx/dead-hosts", """{"domain_names":["$domain"],"advanced_config":"$config"}""")

    private fun signIn() {
        rule.submitSignIn(standIn.url)
        // The Attention heading shows that the Dashboard has loaded after sign-in.
        rule.waitForText("Attention")
    }

    /**
     * Matches the one node whose merged text holds both the label and the count, so "Streams" with
     * "1" must be a single tile.
     */
    private fun tile(label: String, count: String) = rule.onNode(hasText(label) and hasText(count))

    @Test
    fun overviewCountsHostsByKindAndATileOpensThatKindsTab() {
        deadHost("a.example.com")
        deadHost("b.example.com")
        standIn.api("POST", "nginx/streams", """{"incoming_port":9000,"forwarding_host":"localhost","forwarding_port":80}""")
        signIn()
        // Counts load after sign-in, so the first tile is awaited before the others are checked
        // once.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("404 hosts") and hasText("2")).fetchSemanticsNodes().isNotEmpty() }
        tile("Streams", "1").assertExists()
        tile("Proxy hosts", "0").assertExists()
        tile("Redirections", "0").assertExists()
        tile("404 hosts", "2").performClick()
        rule.waitUntil(10_000) {
            // The row must sit under the 404 page's list. This proves the tile switched to that
            // tab, rather than the text matching somewhere else.
            rule.onAllNodes(hasText("a.example.com") and hasAnyAncestor(hasTestTag("hostlist-Dead"))).fetchSemanticsNodes().isNotEmpty()
        }
        // Going back to the Dashboard tab must show the Dashboard again.
        rule.onNodeWithTag("tab-Dashboard").performClick()
        rule.waitForText("Attention")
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
        // The unclosed brace makes nginx reject this host, so it is listed offline with its
        // "expecting }" error. fine.example.com stays healthy and off the list.
        deadHost("broken.example.com", "location / {")
        deadHost("fine.example.com")
        standIn.customCertificate("Soon", TestCert("soon.example.com", days = 10))
        standIn.customCertificate("Later", TestCert("later.example.com", days = 60))
        // A custom certificate without files has no expiry to warn about.
        standIn.customCertificate("Empty")
        signIn()
        rule.waitForText("broken.example.com")
        rule.onNodeWithText("expecting \"}\"", substring = true).assertExists()
        rule.waitForText("Soon")
        // Ten days of validity are expected to read as 9, because by the time the Dashboard
        // counts, less than ten full days remain. "Later", at 60 days, falls outside the
        // three-week window.
        rule.onNodeWithText("Expires in 9 days").assertExists()
        rule.onNodeWithText("fine.example.com").assertDoesNotExist()
        rule.onNodeWithText("Later").assertDoesNotExist()
        rule.onNodeWithText("Empty").assertDoesNotExist()
        rule.onNodeWithText("All good").assertDoesNotExist()
        // Each attention row opens its own screen: a certificate shows "Used by", and a host shows
        // its editor.
        rule.onNodeWithText("Soon").performClick()
        rule.waitForText("Used by")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("broken.example.com")
        rule.onNodeWithText("broken.example.com").performClick()
        rule.waitForText("Edit 404 host")
        // The Dashboard tab brings back the Dashboard, not the screen a row opened.
        rule.onNodeWithTag("tab-Dashboard").performClick()
        rule.waitForText("Attention")
        rule.onNodeWithText("Soon").performClick()
        rule.waitForText("Used by")
        rule.onNodeWithTag("tab-Dashboard").performClick()
        rule.waitForText("Attention")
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
        // Stopping first frees the port for the replacement. The rule's server field is swapped,
        // so later seed and api calls reach the new instance.
        standIn.server.stop()
        standIn.server = NpmStandIn(port = port).start()
        signIn()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("404 hosts") and hasText("0")).fetchSemanticsNodes().isNotEmpty() }
        deadHost("new.example.com")
        // Pull-to-refresh on the scrollable Dashboard must pick up the host seeded after sign-in,
        // raising the 404 count from 0 to 1.
        rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("404 hosts") and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
        // This stand-in runs the latest version: no banner.
        rule.onNodeWithText("is available", substring = true).assertDoesNotExist()

        // With the server down the refresh fails. The error stays until Retry succeeds after the
        // server is started again.
        standIn.server.stop()
        rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        rule.waitForText("Can't reach")
        standIn.server.start()
        rule.onNodeWithText("Retry").performClick()
        rule.waitForNoText("Can't reach", substring = true)
    }
}
