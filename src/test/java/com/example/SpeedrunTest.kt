/*
 * Drives the speedrun screen from 99 solved to 100 and checks the completion text, when a best
 * time is stored, and the prompt that cancels or restarts the sprint.
 */
package com.example

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SpeedrunTest : ScreenTest() {
    /**
     * Writes the keys that the tests later read back from prefs and hands them to start; each call
     * reseeds, so each case begins from its own state.
     */
    private fun seedSprint(solved: Int, secondsAgo: Long, best: Int = 0) = start {
        putInt("speedrun_count", solved)
        // Back-dates the start, so elapsed time is secondsAgo plus setup time: 95 gives a record
        // in 95..125.
        putLong("speedrun_start_time", System.currentTimeMillis() - secondsAgo * 1000L)
        putInt("best_sprint_time", best)
    }

    @Test
    fun theHundredthAnswerCompletesAndOkThenOffersANewSprint() {
        seedSprint(99, 95)
        answerRight()
        assertEquals("ПОЗДРАВЛЯЕМ! Вы решили 100 примеров! 🏆", text("feedback_text"))
        rule.onNodeWithText("100/100").assertExists()
        assertTrue(prefs.getInt("best_sprint_time", 0) in 95..125)

        submit()
        rule.onNodeWithText("Отмена").performClick()
        rule.onNodeWithText("Новый Заезд Спидрана").assertDoesNotExist()
        // A second submit brings the prompt back, and its start button resets the count to 0 and
        // the start time to now.
        submit()
        rule.onNodeWithText("Запустить Спидран!").performClick()
        rule.onNodeWithText("0/100").assertExists()
        assertEquals(0, prefs.getInt("speedrun_count", -1))
        assertTrue(System.currentTimeMillis() - prefs.getLong("speedrun_start_time", 0L) < 5000L)
    }

    // Real seconds pass while the screen starts, so each case is well inside or outside the window.
    @Test
    fun aRecordIsKeptOnlyFrom20To900SecondsAndWhenBetter() {
        // 0 s is under the 20 s floor and 1000 s is over 900, so neither is stored; 300 s loses to
        // a best of 60 but beats 500.
        seedSprint(99, 0)
        answerRight()
        assertEquals(0, prefs.getInt("best_sprint_time", 0))
        seedSprint(99, 1000)
        answerRight()
        assertEquals(0, prefs.getInt("best_sprint_time", 0))
        seedSprint(99, 300, best = 60)
        answerRight()
        assertEquals(60, prefs.getInt("best_sprint_time", 0))
        seedSprint(99, 300, best = 500)
        answerRight()
        assertTrue(prefs.getInt("best_sprint_time", 0) in 300..330)
    }
}
