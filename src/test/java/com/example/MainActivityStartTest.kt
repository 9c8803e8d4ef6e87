package com.example

import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// The start: Robolectric builds MainActivity, the rule composes what its setContent kept, and the
// main screen is written to target/screen.png.
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun startShowsTheScreenAndWritesItsPicture() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        rule.setContent { activity.content!!() }

        rule.onNodeWithTag("app_title").assertTextEquals("MyBrainLive")
        val question = rule.onNodeWithTag("current_question_text").fetchSemanticsNode()
        assertTrue(question.config.toString().matches(Regex(".*\\d+ \\+ \\d+.*")))
        (listOf("C", "ОК") + (0..9).map { "$it" }).forEach { rule.onNodeWithTag("btn_key_$it").assertExists() }

        val file = File("target/screen.png")
        ImageIO.write(rule.onRoot().captureToImage().toAwtImage(), "png", file)
        assertTrue(file.length() > 0)
    }
}
