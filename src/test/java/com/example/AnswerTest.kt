/*
 * Checks answering through the keypad on a freshly started screen: the input length limit and
 * deletion, streak and super-streak feedback with the stored counters, the wrong-answer message
 * with the broken-streak counter, and an empty submit that stores nothing. Assertions read node
 * text by test tag through the ScreenTest helpers.
 */
package com.example

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AnswerTest : ScreenTest() {
    @Test
    fun digitsAppendUpToSixAndCDeletesTheLastOne() {
        start()
        // Seven digits are pressed, and the seventh is expected to be ignored.
        press("1234567")
        assertEquals("123456", text("user_input_text"))
        press("C")
        assertEquals("12345", text("user_input_text"))
    }

    @Test
    fun correctAnswersCountTheStreakAndEveryFifthIsASuperStreak() {
        start()
        repeat(4) { answerRight() }
        assertEquals("Верно! Отличная работа. ⚡", text("feedback_text"))
        answerRight()
        assertEquals("Верно! 🔥 Супер-серия: 5 подряд!", text("feedback_text"))
        assertEquals(5, prefs.getInt("best_streak_EASY", 0))
        assertEquals(5, prefs.getInt("total_solved_overall", 0))
        assertEquals("?", text("user_input_text"))
        rule.onNodeWithText("5/100").assertExists()
    }

    @Test
    fun aWrongAnswerShowsTheRightOneAndRemembersOnlyAStreakOfTwoOrMore() {
        start()
        answerRight()
        // The question is read after the first answer, because a right answer replaces it. right +
        // 1 is always wrong, and the expected message quotes right.
        val right = answer()
        press("${right + 1}")
        submit()
        assertEquals("Неверно. Правильный ответ: $right", text("feedback_text"))
        rule.onNodeWithText("💀 Прерван", substring = true).assertDoesNotExist()
        repeat(2) { answerRight() }
        answerWrong()
        // The first wrong answer ended a streak of one, so only the later streak of two is shown,
        // while speedrun_errors counts both wrong answers.
        rule.onNodeWithText("💀 Прерван: 2").assertExists()
        assertEquals("?", text("user_input_text"))
        assertEquals(2, prefs.getInt("speedrun_errors", 0))
    }

    @Test
    fun anEmptyOkAsksForANumberScoresNothingAndTypingClearsTheMessage() {
        start()
        submit()
        assertEquals("Пожалуйста, введите число ответа.", text("feedback_text"))
        assertFalse(prefs.contains("total_solved_overall") || prefs.contains("speedrun_errors"))
        rule.onNodeWithText("0/100").assertExists()
        press("7")
        rule.onNodeWithTag("feedback_text").assertDoesNotExist()
    }
}
