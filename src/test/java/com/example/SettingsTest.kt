/*
 * Checks the settings controls through the full screen: the operation chips and the enable and
 * disable buttons with the stored set, a difficulty pill with its stored record and number range,
 * the session reset, and a restart that reads stored choices back. Stored values are seeded
 * through start's editor block before the activity is built.
 */
package com.example

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsTest : ScreenTest() {
    private fun click(tag: String) = rule.onNodeWithTag(tag).performClick()

    /**
     * Returns the left and right numbers of the shown question, skipping the sign.
     */
    private fun operands() = text("current_question_text").split(" ").let { listOf(it[0].toInt(), it[2].toInt()) }

    @Test
    fun chipsToggleButKeepTheLastOperationAndTheQuestionFollows() {
        start()
        click("btn_enable_all")
        assertEquals(Operation.entries.map { it.name }.toSet(), prefs.getStringSet("selected_ops", null))
        // After everything is enabled, the four chips are switched off in order. The last one
        // stays on because at least one operation must remain, so only DIVISION is left.
        listOf("ADDITION", "SUBTRACTION", "MULTIPLICATION", "DIVISION").forEach { click("filter_chip_$it") }
        assertEquals(setOf("DIVISION"), prefs.getStringSet("selected_ops", null))
        assertTrue(text("current_question_text").contains(" ÷ "))
        // Disabling all still leaves ADDITION selected.
        click("btn_disable_all")
        assertEquals(setOf("ADDITION"), prefs.getStringSet("selected_ops", null))
        assertTrue(text("current_question_text").contains(" + "))
    }

    @Test
    fun aDifficultyPillIsStoredShowsItsRecordAndAsksInItsRange() {
        start { putInt("best_streak_HARD", 7) }
        rule.onNodeWithText("Сложный").performClick()
        assertEquals("HARD", prefs.getString("selected_diff", null))
        rule.onNodeWithText("🏆 Рекорд: 7").assertExists()
        assertTrue(operands().all { it in 100..999 })
    }

    @Test
    fun resetClearsTheSessionAndSprintButKeepsRecords() {
        // The seeded values let the test tell what reset clears (the errors) from what it keeps
        // (the best sprint time).
        start { putInt("speedrun_errors", 3); putInt("best_sprint_time", 80) }
        repeat(2) { answerRight() }
        answerWrong()
        click("btn_reset_session")
        rule.onNodeWithText("💀 Прерван", substring = true).assertDoesNotExist()
        rule.onNodeWithText("0/100").assertExists()
        // The -1 defaults make a missing key fail, so the test proves a 0 was actually stored.
        assertEquals(listOf(0, 0), listOf(prefs.getInt("speedrun_count", -1), prefs.getInt("speedrun_errors", -1)))
        assertEquals(0L, prefs.getLong("speedrun_start_time", -1L))
        assertEquals(listOf(2, 80), listOf(prefs.getInt("best_streak_EASY", 0), prefs.getInt("best_sprint_time", 0)))
    }

    @Test
    fun aRestartRestoresStoredChoicesAndFallsBackOnUnknownNames() {
        start {
            putStringSet("selected_ops", setOf("SUBTRACTION", "ROOT"))
            putString("selected_diff", "MEDIUM")
            putInt("best_streak_MEDIUM", 4)
            putInt("speedrun_count", 5)
            // A start 65 s ago makes the timer show one minute, hence the 01: prefix.
            putLong("speedrun_start_time", System.currentTimeMillis() - 65_000L)
        }
        assertTrue(text("current_question_text").contains(" - ") && operands()[0] in 20..99)
        rule.onNodeWithText("🏆 Рекорд: 4").assertExists()
        rule.onNodeWithText("5/100").assertExists()
        rule.onNodeWithText("Время: 01:", substring = true).assertExists()

        // This second start() restarts the activity with only unknown names stored. The selection
        // falls back to addition, and the difficulty falls back to the 1..15 range of EASY.
        start { putStringSet("selected_ops", setOf("ROOT")); putString("selected_diff", "EXPERT") }
        assertTrue(text("current_question_text").contains(" + ") && operands().all { it in 1..15 })
    }
}
