/*
 * Runs a Robolectric smoke test that boots MainActivity in a fixed 400 by 880 dp window with
 * native graphics. It prints every text in the semantics tree to standard output and writes a PNG
 * of the root node. waitForIdle runs before the tree is read, so composition has settled before
 * texts are printed and the image is captured.
 */
package io.github.galtetor.npmmobile

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android would (NpmApp, then MainActivity), prints the texts on the first screen
 * and saves it as target/screen.png. Run it with `mvn test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h880dp")
class Launch {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        // Robolectric has no wallpaper palette, so dynamic colour would draw black on black: turn
        // it off as the Appearance screen would.
        rule.runOnUiThread { rule.app.graph.prefs.setDynamicColor(false) }
        rule.waitForIdle()
        // isRoot().not() skips the root node. The unmerged tree keeps each Text as its own node,
        // so texts merged into a row or button are still printed one by one.
        rule.onAllNodes(isRoot().not(), useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
            // Blank input fields are skipped, so they print no empty lines.
            node.config.getOrNull(SemanticsProperties.EditableText)?.takeIf { it.isNotEmpty() }?.let { println(it.text) }
        }
        val bitmap = rule.onRoot().captureToImage().asAndroidBitmap()
        // mkdirs returns false when target already exists, and the stream then creates or
        // overwrites screen.png either way.
        File("target").mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }
}
