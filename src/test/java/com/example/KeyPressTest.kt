/*
 * Tests onKeyPress directly, without a screen. Each test sets the shared MutableState fields,
 * calls key() and checks how the pin, the blocked and error flags and the feedback pair change.
 * The done counter records calls of the finish callback. JUnit builds a new instance for each
 * test, so the state starts fresh every time.
 */
package com.example

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyPressTest {
    private val pin = mutableStateOf("")
    private val blocked = mutableStateOf(false)
    private val errorShown = mutableStateOf(true)
    private val feedbackType = mutableStateOf(FeedbackType.NONE)
    private val feedbackText = mutableStateOf("")
    private var done = 0

    /**
     * Passes the arguments in onKeyPress's positional order. The haptic object does nothing, so
     * only state changes are observed.
     */
    private fun key(digit: String, longPress: Boolean = false, finished: Boolean = false) = onKeyPress(
        finished, { done++ }, longPress, object : HapticFeedback {
            override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) {}
        }, digit, pin, blocked, errorShown, feedbackType, feedbackText
    )

    private fun feedback(type: FeedbackType, text: String) {
        feedbackType.value = type
        feedbackText.value = text
    }

    @Test
    fun digitsReplaceALoneZeroStopAtSixAndClearAnError() {
        // A lone leading 0 is replaced by the next digit, giving 5, not 05. After that only five
        // more digits fit, so the 6 is dropped and the pin becomes 512345.
        key("0"); key("5")
        assertEquals("5", pin.value)
        feedback(FeedbackType.ERROR, "Неверно")
        "123456".forEach { key("$it") }
        assertEquals("512345", pin.value)
        assertEquals(FeedbackType.NONE to "", feedbackType.value to feedbackText.value)
    }

    @Test
    fun aBlockedPadTakesNoDigitsAndALongPressUnblocksAndClears() {
        pin.value = "12"
        blocked.value = true
        key("3")
        assertEquals("12", pin.value)
        feedback(FeedbackType.SUCCESS, "Верно")
        key("", longPress = true)
        assertEquals("", pin.value)
        assertFalse(blocked.value || errorShown.value)
        // A long press leaves SUCCESS feedback in place, and only ERROR feedback is reset, as the
        // next step checks.
        assertEquals(FeedbackType.SUCCESS to "Верно", feedbackType.value to feedbackText.value)
        feedback(FeedbackType.ERROR, "Неверно")
        key("", longPress = true)
        assertEquals(FeedbackType.NONE to "", feedbackType.value to feedbackText.value)
    }

    @Test
    fun afterTheEndEveryKeyOnlyCallsDone() {
        pin.value = "7"
        key("1", finished = true)
        key("", longPress = true, finished = true)
        assertEquals(2, done)
        assertEquals("7", pin.value)
        assertTrue(errorShown.value)
    }
}
