/*
 * Samples generateQuestion many times for each operation and difficulty and checks the sign,
 * ranges and answer of every expression, then checks which operations a set allows. Each
 * expression is split into three space-separated parts: left number, sign and right number.
 */
package com.example

import com.example.Difficulty.EASY
import com.example.Difficulty.HARD
import com.example.Difficulty.KIDS
import com.example.Difficulty.MEDIUM
import com.example.Operation.ADDITION
import com.example.Operation.DIVISION
import com.example.Operation.MULTIPLICATION
import com.example.Operation.SUBTRACTION
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric: on the plain class path kotlin.random finds the provided android.os.Build and
// fails on it, which breaks the Robolectric tests that run after.
@RunWith(RobolectricTestRunner::class)
class QuestionTest {
    // The ranges of the left and right numbers shown, for each operation and difficulty.
    private val shown = mapOf(
        ADDITION to mapOf(KIDS to (1..9 to 1..9), EASY to (1..15 to 1..15), MEDIUM to (10..99 to 10..99), HARD to (100..999 to 100..999)),
        SUBTRACTION to mapOf(KIDS to (2..9 to 1..8), EASY to (2..15 to 1..14), MEDIUM to (20..99 to 10..98), HARD to (100..999 to 50..998)),
        MULTIPLICATION to mapOf(KIDS to (1..9 to 1..9), EASY to (1..6 to 1..6), MEDIUM to (2..12 to 2..12), HARD to (5..25 to 5..25)),
        DIVISION to mapOf(KIDS to (1..81 to 1..9), EASY to (1..25 to 1..5), MEDIUM to (4..144 to 2..12), HARD to (15..500 to 3..20)),
    )

    @Test
    fun eachOperationAndDifficultyStaysInItsRangesWithWholePositiveAnswers() {
        // 300 samples for each of the 16 operation and difficulty pairs make a value outside its
        // ranges likely to show up.
        for ((op, byDifficulty) in shown) for ((diff, ranges) in byDifficulty) repeat(300) {
            val question = generateQuestion(setOf(op), diff)
            val (a, sign, b) = question.expression.split(" ")
            val (left, right) = a.toInt() to b.toInt()
            assertEquals(op.symbol, sign)
            assertTrue("$diff ${question.expression}", left in ranges.first && right in ranges.second)
            val expected = when (op) {
                ADDITION -> left + right
                SUBTRACTION -> left - right
                MULTIPLICATION -> left * right
                // Division must be exact, so the remainder is asserted to be 0 before the quotient
                // is compared; for example, 24 ÷ 4 gives 6.
                DIVISION -> left / right.also { assertEquals(0, left % right) }
            }
            assertEquals(expected, question.answer)
            // The ranges alone don't ensure a positive difference, since KIDS allows 2 - 8, so
            // subtraction is also checked to give at least 1.
            if (op == SUBTRACTION) assertTrue(question.answer >= 1)
        }
    }

    @Test
    fun anEmptySetAsksAnAdditionAndAMixedSetUsesOnlyItsOperations() {
        assertTrue(generateQuestion(emptySet(), EASY).expression.contains(" + "))
        // 200 draws from two operations make seeing both signs near certain, and any other sign
        // would enlarge the set and fail the equality.
        val signs = (1..200).map { generateQuestion(setOf(SUBTRACTION, DIVISION), EASY).expression.split(" ")[1] }.toSet()
        assertEquals(setOf("-", "÷"), signs)
    }
}
