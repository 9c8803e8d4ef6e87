package com.example

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// Runs the app as its users do: Robolectric builds MainActivity and the rule composes what its
// setContent kept. start() again builds a new activity in place of the old one (a restart).
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    @get:Rule
    val rule = createComposeRule()

    private var activityState by mutableStateOf<MainActivity?>(null)
    val activity get() = activityState!!

    val prefs: SharedPreferences
        get() = RuntimeEnvironment.getApplication().getSharedPreferences("MyBrainLivePrefs", Context.MODE_PRIVATE)

    fun start(seed: SharedPreferences.Editor.() -> Unit = {}) {
        prefs.edit().apply(seed).commit()
        val first = activityState == null
        activityState = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (first) rule.setContent { key(activityState) { activityState!!.content!!() } }
        rule.waitForIdle()
    }

    fun text(tag: String): String =
        rule.onNodeWithTag(tag).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString { it.text }

    fun press(keys: String) = keys.forEach { rule.onNodeWithTag("btn_key_$it").performClick() }

    fun submit() = rule.onNodeWithTag("btn_key_ОК").performClick()

    // The answer to the question on screen, worked out from its expression.
    fun answer(): Int {
        val (a, op, b) = text("current_question_text").split(" ")
        return when (op) {
            "+" -> a.toInt() + b.toInt()
            "-" -> a.toInt() - b.toInt()
            "×" -> a.toInt() * b.toInt()
            else -> a.toInt() / b.toInt()
        }
    }

    fun answerRight() {
        press("${answer()}")
        submit()
    }

    fun answerWrong() {
        press("${answer() + 1}")
        submit()
    }
}
