/*
 * Runs a single start and asserts on the composed nodes by test tag before capturing the whole
 * root as an image.
 */
package com.example

import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertTrue
import org.junit.Test

// The start: MainActivity shows the title, a question and the keypad, written to target/screen.png.
class MainActivityStartTest : ScreenTest() {
    @Test
    fun startShowsTheScreenAndWritesItsPicture() {
        start()
        rule.onNodeWithTag("app_title").assertTextEquals("MyBrainLive")
        // The pattern requires two whole numbers around a plus sign, separated by single spaces.
        assertTrue(text("current_question_text").matches(Regex("\\d+ \\+ \\d+")))
        ((0..9).map { "$it" } + listOf("C", "ОК")).forEach { rule.onNodeWithTag("btn_key_$it").assertExists() }

        // The path is relative to the test run's working directory, and the check only requires a
        // non-empty file.
        val file = File("target/screen.png")
        ImageIO.write(rule.onRoot().captureToImage().toAwtImage(), "png", file)
        assertTrue(file.length() > 0)
    }
}
