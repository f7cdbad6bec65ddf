/*
 * Robolectric UI tests for the local network permission that the app asks for before reaching a
 * server it treats as local. The tests cover a prompt at sign-in, an offer after a failed
 * connection, and a prompt at start for a stored account. The @Before step makes
 * Build.VERSION.SDK_INT report a level above VANILLA_ICE_CREAM so that the app applies the guard,
 * and @After writes the real level back. answerPermissionRequest plays the system dialog by
 * completing the pending activity result. openedAppSettings checks whether the app then sent the
 * user to its settings screen.
 */
package io.github.galtetor.npmmobile.login

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.StandInRule
import io.github.galtetor.npmmobile.submitSignIn
import io.github.galtetor.npmmobile.ui.LOCAL_NETWORK_PERMISSION
import io.github.galtetor.npmmobile.waitForNoText
import io.github.galtetor.npmmobile.waitForText
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** A server on the local network, on an Android version that guards it; nothing is resolved before the prompt. */
private const val LOCAL_SERVER = "http://npm-test.local:81"

@RunWith(RobolectricTestRunner::class)
class LocalNetworkTest {
    /**
     * Order 0 makes StandInRule the outer rule, so its server is up before MainActivity launches
     * and stays up until the compose rule has finished.
     */
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Keeps the level read before the test changes it, so restoreTheVersion can put it back.
     */
    private var sdk = 0

    @Before fun guardTheLocalNetwork() {
        sdk = Build.VERSION.SDK_INT
        // VANILLA_ICE_CREAM is API 35, so the app sees 36 from here until @After.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM + 1)
    }

    @After fun restoreTheVersion() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

    /** Waits for the system's permission screen, then answers it for the user. */
    private fun answerPermissionRequest(grant: Boolean) {
        // The permission request shows up as an activity started for a result; peeking waits for
        // it without taking it off the queue, so the next line still finds it.
        rule.waitUntil { shadowOf(rule.activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        // The request must name exactly one permission, LOCAL_NETWORK_PERMISSION, and nothing
        // else.
        assertEquals(listOf(LOCAL_NETWORK_PERMISSION), shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.toList())
        // Granting on the shadow application before the result arrives means later permission
        // checks by the app also see the grant; after a denial nothing is granted, so those checks
        // keep failing.
        if (grant) shadowOf(rule.activity.application).grantPermissions(LOCAL_NETWORK_PERMISSION)
        // The result carries the requested names and a results array of the same length: one
        // PERMISSION_GRANTED or PERMISSION_DENIED for the single name.
        val result = Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(LOCAL_NETWORK_PERMISSION))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        // Sending the result against the request's own intent routes it back to the caller that
        // started the request.
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    /**
     * Reads started activities until one is the app details settings screen or the queue runs dry,
     * where null ends generateSequence; every activity read is removed from the queue.
     */
    private fun openedAppSettings() = generateSequence { shadowOf(rule.activity.application).nextStartedActivity }
        .any { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }

    @Test
    fun signInAsksForLocalNetworkAccess() {
        rule.submitSignIn(LOCAL_SERVER)
        // Denying first shows the blocked message and its link to the settings.
        answerPermissionRequest(grant = false)
        rule.waitForText("Android blocks access to devices on your local network")
        rule.onNodeWithText("Open settings").performScrollTo().performClick()
        assertTrue(openedAppSettings())
        // Signing in again asks again; once allowed, sign-in goes on to the server.
        rule.onNodeWithTag("signIn").performScrollTo().performClick()
        answerPermissionRequest(grant = true)
        // Once access is allowed, any of these three texts shows that sign-in has got past the
        // permission step, whether or not the host then answers.
        rule.waitUntil(10_000) {
            listOf("Checking server", "Can't", "didn't answer").any { rule.onAllNodes(hasText(it, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        }
        // After the grant, the blocked message must be gone.
        rule.onNodeWithText("Android blocks access", substring = true).assertDoesNotExist()
    }

    @Test
    fun aServerOutOfReachOffersLocalNetworkAccess() {
        // Binds a free port on the loopback address and closes the socket at once, so sign-in most
        // likely meets a closed port there.
        val closedPort = ServerSocket(0, 0, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        rule.submitSignIn("http://127.0.0.1:$closedPort")
        // A server that can't be reached makes the form offer local network access instead of only
        // an error.
        rule.waitForText("Allow local network access")
        rule.onNodeWithText("Allow local network access").performScrollTo().performClick()
        answerPermissionRequest(grant = true)
        // Allowed, the sign-in is tried again; the server is still out of reach.
        rule.waitForNoText("Allow local network access")
        rule.waitForText("Can't reach 127.0.0.1")
    }

    @Test
    fun theSignedInServerAsksForLocalNetworkAccess() {
        // A real sign-in first gives the stored account a token, which the next steps point at a
        // local address.
        rule.submitSignIn(standIn.url)
        rule.waitForSignedIn()
        // As if the account had been signed in at a local address.
        rule.session.store.update(rule.accounts.single().id) { it.copy(server = LOCAL_SERVER) }
        // After the restart, the stored account's local server is met at start rather than at
        // sign-in, so the prompt comes from the signed-in shell.
        rule.restartApp()
        rule.waitForText("NPM Mobile needs local network access to reach $LOCAL_SERVER.")
        rule.onNodeWithText("Allow").performClick()
        answerPermissionRequest(grant = false)
        rule.waitForText("Access to $LOCAL_SERVER was refused. You can allow it in the app settings.")
        rule.onNodeWithText("Open settings").performClick()
        assertTrue(openedAppSettings())
        // A second restart shows that a denial isn't remembered: the same prompt comes back.
        rule.restartApp()
        rule.waitForText("NPM Mobile needs local network access to reach $LOCAL_SERVER.")
        rule.onNodeWithText("Allow").performClick()
        answerPermissionRequest(grant = true)
        // After the grant, the local network message disappears and the signed-in shell returns.
        rule.waitForNoText("Local network access")
        rule.waitForSignedIn()
    }
}
