/*
 * Checks that a crash report written before the app starts is shown once as a prompt, and that
 * pressing OK marks it seen. A recreated activity must then show the sign-in form without the
 * prompt.
 */
package io.github.galtetor.npmmobile.settings

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import io.github.galtetor.npmmobile.MainActivity
import io.github.galtetor.npmmobile.NpmApp
import io.github.galtetor.npmmobile.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    /** The last run crashed: its report is on the device before the app starts. */
    @get:Rule(order = 0) val crashed = object : ExternalResource() {
        // Order 0 writes the report before the compose rule launches MainActivity, so the report
        // is already there when the app starts.
        override fun before() = ApplicationProvider.getApplicationContext<NpmApp>().graph.diagnostics.write("crash", "Crash on thread \"main\"")
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun aCrashReportIsPromptedOnceAndOkMarksItSeen() {
        rule.waitForText("NPM Mobile crashed")
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("NPM Mobile crashed").assertDoesNotExist()
        // Recreating only the activity shows that the seen mark holds outside the first screen's
        // state.
        rule.activityRule.scenario.recreate()
        rule.waitForText("Sign in to Nginx Proxy Manager")
        rule.onNodeWithText("NPM Mobile crashed").assertDoesNotExist()
    }
}
