package io.github.galtetor.npmmobile.users

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import io.github.galtetor.npmmobile.ADMIN_EMAIL
import io.github.galtetor.npmmobile.ADMIN_PASSWORD
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.StandInRule
import io.github.galtetor.npmmobile.signInAndOpen
import io.github.galtetor.npmmobile.waitForNoText
import io.github.galtetor.npmmobile.waitForText
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UsersTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun seedBob(disabled: Boolean = false) = standIn.api(
        "POST", "users",
        """{"name":"Bob Builder","email":"bob@example.com","roles":[],"is_disabled":$disabled,"auth":{"type":"password","secret":"bobpassword"}}""",
    )

    private fun serverUser(email: String) = (standIn.api("GET", "users?expand=permissions") as JsonArray)
        .map { it.jsonObject }.firstOrNull { it.getValue("email").jsonPrimitive.content == email }

    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content

    private fun canSignIn(email: String, password: String): Boolean {
        val request = HttpRequest.newBuilder(URI("${standIn.url}/api/tokens"))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString("""{"identity":"$email","secret":"$password"}"""))
            .build()
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).statusCode() == 200
    }

    private fun openMore(email: String = ADMIN_EMAIL, password: String = ADMIN_PASSWORD) = rule.signInAndOpen(standIn.url, "More", email, password)

    private fun openUsers() {
        openMore()
        rule.onNodeWithText("Users").performClick()
        rule.waitForText("Administrator (you)")
    }

    private fun openBob() {
        openUsers()
        rule.onNodeWithText("Bob Builder").performClick()
        rule.waitForText("Set a new password")
    }

    @Test
    fun listsUsersMarkingYouTheirRoleAndDisabled() {
        seedBob(disabled = true)
        openUsers()
        rule.onNodeWithText("Bob Builder").assertExists()
        rule.onNodeWithText("Administrator").assertExists()
        rule.onNodeWithText("User").assertExists()
        rule.onNodeWithText("Disabled").assertExists()
    }

    @Test
    fun createsAUserWithTheirPermissions() {
        openUsers()
        rule.onNodeWithContentDescription("Add user").performClick()
        rule.waitForText("New user")
        rule.onNodeWithText("Full name").performTextInput("Carol Jones")
        rule.onNodeWithText("E-mail").performTextInput("carol@example.com")
        rule.onNodeWithText("Password").performTextInput("short")
        rule.onNodeWithContentDescription("Save").performClick()
        rule.waitForText("At least 8 characters")
        rule.onNodeWithText("Password").performTextReplacement("longpassword")
        rule.onNodeWithText("All items").performScrollTo().performClick()
        rule.onNodeWithText("Proxy hosts").performScrollTo().performClick()
        rule.onNodeWithText("View only").performClick()
        rule.onNodeWithContentDescription("Save").performClick()
        rule.waitForText("Carol Jones")
        val carol = serverUser("carol@example.com")!!
        assertEquals("Carol", carol.text("nickname"))
        assertEquals("[]", carol.getValue("roles").toString())
        val permissions = carol.getValue("permissions").jsonObject
        assertEquals("all", permissions.text("visibility"))
        assertEquals("view", permissions.text("proxy_hosts"))
        assert(canSignIn("carol@example.com", "longpassword"))
    }

    @Test
    fun editsAUserAndTheirPermissions() {
        seedBob()
        openBob()
        rule.onNodeWithText("Bob Builder").performTextReplacement("Robert Builder")
        rule.onNodeWithText("Certificates").performScrollTo().performClick()
        rule.onNodeWithText("Hidden").performClick()
        rule.onNodeWithContentDescription("Save").performClick()
        rule.waitForText("Robert Builder")
        val bob = serverUser("bob@example.com")!!
        assertEquals("Robert Builder", bob.text("name"))
        assertEquals("hidden", bob.getValue("permissions").jsonObject.text("certificates"))
    }

    @Test
    fun editingYourselfUpdatesTheSignedInUser() {
        openUsers()
        rule.onNodeWithText("Administrator (you)").performClick()
        rule.waitForText("You can't disable your own account")
        rule.onNodeWithContentDescription("Delete user").assertDoesNotExist()
        rule.onNodeWithText("Set a new password").assertDoesNotExist()
        rule.onNodeWithText("Nickname").performTextReplacement("Root")
        rule.onNodeWithContentDescription("Save").performClick()
        rule.waitForText("Administrator (you)")
        rule.onNodeWithTag("tab-Dashboard").performClick()
        rule.waitForText("Hi, Root")
    }

    @Test
    fun anAdministratorGetsNoPermissionPickers() {
        seedBob()
        openBob()
        rule.onNodeWithText("Administrator").performScrollTo().performClick()
        rule.onNodeWithText("Administrators can manage everything.").assertExists()
        rule.onNodeWithContentDescription("Save").performClick()
        rule.waitForText("Administrator (you)")
        assertEquals("[\"admin\"]", serverUser("bob@example.com")!!.getValue("roles").toString())
    }

    @Test
    fun aServerErrorShowsOnTheForm() {
        seedBob()
        openUsers()
        rule.onNodeWithContentDescription("Add user").performClick()
        rule.waitForText("New user")
        rule.onNodeWithText("Full name").performTextInput("Bob Again")
        rule.onNodeWithText("E-mail").performTextInput("bob@example.com")
        rule.onNodeWithText("Password").performTextInput("longpassword")
        rule.onNodeWithContentDescription("Save").performClick()
        rule.waitForText("Email address already in use")
        rule.onNodeWithText("New user").assertExists()
    }

    @Test
    fun setsAnotherUsersPassword() {
        seedBob()
        openBob()
        rule.onNodeWithText("Set a new password").performScrollTo().performClick()
        rule.onNodeWithText("New password").performTextInput("newpassword")
        rule.onNodeWithText("Confirm password").performTextInput("newpassword")
        rule.onNodeWithText("Set").performClick()
        rule.waitUntil(10_000) { canSignIn("bob@example.com", "newpassword") }
        assertFalse(canSignIn("bob@example.com", "bobpassword"))
    }

    @Test
    fun deletesAUserAfterConfirming() {
        seedBob()
        openBob()
        rule.onNodeWithContentDescription("Delete user").performClick()
        rule.onNodeWithText("Delete user?").assertExists()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("Administrator (you)")
        rule.waitForNoText("Bob Builder")
        assertEquals(null, serverUser("bob@example.com"))
    }

    @Test
    fun moreShowsANonAdministratorOnlyWhatTheyMayOpen() {
        val bob = seedBob().jsonObject.getValue("id").jsonPrimitive.content
        standIn.api("PUT", "users/$bob/permissions", """{"access_lists":"view"}""")
        openMore("bob@example.com", "bobpassword")
        rule.waitForText("Access lists")
        rule.onNodeWithText("Users").assertDoesNotExist()
        rule.onNodeWithText("Audit log").assertDoesNotExist()
    }
}
