package io.github.galtetor.npmmobile

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun signingInShowsTheBottomBar() {
        rule.submitSignIn(standIn.url)
        rule.waitForTag("tab-Dashboard")
        listOf("Hosts", "SSL", "More").forEach { rule.onNodeWithTag("tab-$it").assertExists() }
    }
}
