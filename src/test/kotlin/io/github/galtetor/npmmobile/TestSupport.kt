/*
 * Holds shared fixtures for the Robolectric UI tests. StandInRule installs AndroidKeyStoreStandIn
 * and starts a fresh NpmStandIn server for each test. Its api and seed functions prepare or read
 * server state over HTTP as the admin, and tests read url to point the app at the server. Tests
 * give the rule order 0, so the server is up before the activity rule launches. The extension
 * functions drive the Compose UI: the wait helpers poll the semantics tree until a condition
 * holds, and submitSignIn and signInAndOpen fill the sign-in form and then open a tab.
 */
package io.github.galtetor.npmmobile

import androidkeystore.AndroidKeyStoreStandIn
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.rules.ActivityScenarioRule
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import npmstandin.NpmStandIn
import org.junit.rules.ExternalResource

/**
 * These are the default credentials: api uses them to get a token, and submitSignIn uses them
 * unless a test passes others.
 */
const val ADMIN_EMAIL = "admin@example.com"
const val ADMIN_PASSWORD = "changeme"

/** A fresh NPM stand-in on a free port for each test; [api] seeds and reads it as the admin. */
class StandInRule(private val tokenTtlSeconds: Long = 86_400, private val latestVersion: String? = null) : ExternalResource() {
    /**
     * server is assigned in before, so url, api and seed work only after the rule has started.
     */
    lateinit var server: NpmStandIn
    val url get() = server.url
    /**
     * Holds the bearer token, which is null until the first api call and then reused. A new rule
     * instance is made for each test, so a token never carries over to another test.
     */
    private var token: String? = null

    override fun before() {
        AndroidKeyStoreStandIn.install()
        // tokenTtlSeconds defaults to 86_400 seconds, which is 24 hours, and latestVersion
        // defaults to null. Both are passed to the server as given.
        server = NpmStandIn(tokenTtlSeconds = tokenTtlSeconds, latestVersion = latestVersion).start()
    }

    override fun after() = server.stop()

    /** Calls the stand-in's API as [ADMIN_EMAIL] and returns the JSON reply; fails on an error status. */
    fun api(method: String, path: String, body: String? = null, contentType: String = "application/json"): JsonElement {
        // The first call signs in once with a POST to tokens, sent without an Authorization
        // header. Every later call reuses the stored token.
        if (token == null) {
            token = request("POST", "tokens", null, """{"identity":"$ADMIN_EMAIL","secret":"$ADMIN_PASSWORD"}""")
                .jsonObject.getValue("token").jsonPrimitive.content
        }
        return request(method, path, token, body, contentType)
    }

    /** Creates a record with a POST to [path] and returns its id. */
    fun seed(path: String, body: String): Int = api("POST", path, body).jsonObject.getValue("id").jsonPrimitive.content.toInt()

    private fun request(method: String, path: String, token: String?, body: String?, contentType: String = "application/json"): JsonElement {
        // The URL is built as url/api/path, so a query string such as ?expand=items,clients can be
        // part of path.
        val request = HttpRequest.newBuilder(URI("$url/api/$path"))
            .header("Content-Type", contentType)
            .apply { token?.let { header("Authorization", "Bearer $it") } }
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
            .build()
        // Each request gets a new HttpClient, and send blocks until the whole body has been read
        // as a String.
        val response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString())
        // Any status outside 200 to 299 throws IllegalStateException with the method, path, status
        // and body. The test then fails at the setup step.
        check(response.statusCode() in 200..299) { "$method $path: ${response.statusCode()} ${response.body()}" }
        // Every successful reply must carry a JSON body, or parsing throws.
        return Json.parseToJsonElement(response.body())
    }
}

/** The rule of `createAndroidComposeRule<MainActivity>()`. */
typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * Reaches NpmApp by casting the activity's application, so the cast throws under any other
 * Application class.
 */
val AppRule.app get() = activity.application as NpmApp

/** Waits until a node with [text] (or the node matching [tag]) shows. */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

/**
 * Needs an exact test tag, unlike waitForText, which accepts any node whose text contains the
 * string. Both helpers throw once the timeout passes, 10 s by default.
 */
fun AndroidComposeTestRule<*, *>.waitForTag(tag: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

/** Waits until no node shows [text]. */
fun AndroidComposeTestRule<*, *>.waitForNoText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isEmpty() }

/** Fills in the sign-in screen and taps Sign in. */
fun AndroidComposeTestRule<*, *>.submitSignIn(url: String, email: String = ADMIN_EMAIL, password: String = ADMIN_PASSWORD) {
    // Waiting for the signIn tag first lets callers invoke this right after launch, before the
    // form is composed.
    waitForTag("signIn")
    // Replacing the text clears anything already in the field, so a remembered server or email is
    // never extended by appending.
    onNodeWithTag("server").performTextReplacement(url)
    onNodeWithTag("email").performTextReplacement(email)
    onNodeWithTag("password").performTextReplacement(password)
    // The button may sit below the fold, so it is scrolled into view before the click.
    onNodeWithTag("signIn").performScrollTo().performClick()
}

/** Signs in and opens the main shell's [tab]. */
fun AndroidComposeTestRule<*, *>.signInAndOpen(url: String, tab: String, email: String = ADMIN_EMAIL, password: String = ADMIN_PASSWORD) {
    submitSignIn(url, email, password)
    // Allows 30 s for the tab to appear after submitting, three times the default wait.
    waitForTag("tab-$tab", 30_000)
    onNodeWithTag("tab-$tab").performClick()
}
