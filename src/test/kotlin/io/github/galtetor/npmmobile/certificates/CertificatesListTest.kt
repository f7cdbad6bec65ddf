/*
 * Checks the certificate list on the SSL tab. The tests cover the subtitle for each provider and
 * expiry state, search with its no-match state, pull to refresh, and the lock colour for each
 * expiry. Certificates are created on the server before sign-in, and TestCert gives each custom
 * certificate a lifetime in days.
 */
package io.github.galtetor.npmmobile.certificates

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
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
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h880dp")
class CertificatesListTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun openSsl() {
        rule.signInAndOpen(standIn.url, "SSL")
    }

    @Test
    fun listShowsEachExpirySearchesAndRefreshes() {
        standIn.api("POST", "nginx/certificates", """{"provider":"letsencrypt","domain_names":["le.example.com"]}""")
        // The list is expected to show Expires in 9 days for a certificate given a 10-day
        // lifetime.
        standIn.customCertificate("Soon", TestCert("soon.example.com", 10))
        // A custom certificate with no files uploaded shows No expiry date.
        standIn.customCertificate("Empty")
        openSsl()
        rule.waitForText("Soon")
        rule.onNodeWithText("Let's Encrypt · HTTP · Valid until", substring = true).assertExists()
        rule.onNodeWithText("Custom · Expires in 9 days").assertExists()
        rule.onNodeWithText("Custom · no files uploaded · No expiry date").assertExists()

        rule.onNodeWithContentDescription("Search").performClick()
        // A mixed-case query still matches, so search ignores case.
        rule.onNodeWithTag("cert-search").performTextInput("SOON.example")
        rule.waitForNoText("le.example.com")
        rule.onNodeWithText("Soon").assertExists()
        // performTextInput appends, so the query becomes SOON.examplex, which matches nothing.
        rule.onNodeWithTag("cert-search").performTextInput("x")
        rule.waitForText("No matches.")
        rule.onNodeWithContentDescription("Close search").performClick()

        standIn.api("POST", "nginx/certificates", """{"provider":"letsencrypt","domain_names":["new.example.com"]}""")
        // The swipe starts on a row and drags 1500 px down, which triggers the refresh that shows
        // the certificate added after the list loaded.
        rule.onNodeWithText("Soon").performTouchInput { swipeDown(startY = centerY, endY = centerY + 1500f) }
        rule.waitForText("new.example.com")
    }

    /**
     * Native graphics mode makes captureToImage render real pixels, which the colour check reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theLockIsColouredByHowSoonTheCertificateExpires() {
        // Maps each certificate's id to the lock colour expected for it. The third certificate is
        // given a 10-day lifetime and the extra argument -100d, and the test then waits for
        // Expired 90 days ago.
        val ids = mapOf(
            standIn.customCertificate("Fine", TestCert("fine.example.com", 60)) to Color(0xFF2E7D32),
            standIn.customCertificate("Soon", TestCert("soon.example.com", 15)) to Color(0xFFA15C00),
            standIn.customCertificate("Gone", TestCert("gone.example.com", 10, "-100d")) to Color(0xFFC62828),
        )
        openSsl()
        rule.waitForText("Expired 90 days ago")
        for ((id, colour) in ids) {
            // Collects every distinct pixel colour in the certificate's row.
            val colours = rule.onNodeWithTag("cert-$id").captureToImage().toPixelMap().let { map ->
                (0 until map.width).flatMap { x -> (0 until map.height).map { y -> map[x, y] } }.toSet()
            }
            // Each row must contain its own expected colour and neither of the other two.
            ids.values.forEach { assertEquals(it == colour, it in colours) }
        }
    }
}
