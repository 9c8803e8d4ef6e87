/*
 * Builds a mental-arithmetic practice screen. MyBrainLiveScreen keeps the question, answer, streak
 * and 100-answer sprint in Compose state, reads the counters from SharedPreferences at first
 * composition, and writes each change back so an unfinished sprint can resume. checkAnswer drives
 * every change: a correct answer advances the counters and sprint, may record a best, beeps, and
 * loads a new question after 600 ms; a wrong answer flips the shake flag, resets the streak,
 * counts a sprint error and buzzes. answerCardContent draws the question, the answer slot and the
 * feedback from state holders passed in, and shakeModifier plays a horizontal shake.
 */
package com.example

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.MathGreen
import com.example.ui.theme.MathRed
import com.example.ui.theme.MyApplicationTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun MyBrainLiveScreen(
    preferences: SharedPreferences,
) {
    val context: Context = androidx.compose.ui.platform.LocalContext.current

    var selectedOps by remember {
        // Stored names that no longer match an Operation make valueOf throw and are dropped. When
        // no set has been saved yet, every operation starts selected.
        val stored =
            preferences.getStringSet("selected_ops", null)
                ?.mapNotNull { name -> try { Operation.valueOf(name) } catch (_: Exception) { null } }?.toSet()
                ?: Operation.entries.toSet()
        mutableStateOf(stored)
    }
    var difficulty by remember { mutableStateOf(Difficulty.EASY) }
    var correctCount by remember { mutableStateOf(0) }
    var streak by remember { mutableStateOf(0) }
    var bestStreak by remember {
        // The best streak is kept per difficulty under a key such as "best_streak_EASY". It is
        // read only once, with the difficulty current at first composition.
        mutableStateOf(preferences.getInt("best_streak_${difficulty.name}", 0))
    }
    var totalSolved by remember { mutableStateOf(preferences.getInt("total_solved_overall", 0)) }

    // Sprint progress is restored from preferences. The count, errors and start time are all
    // written back to 0 when a sprint ends.
    var sprintCount by remember { mutableStateOf(preferences.getInt("speedrun_count", 0)) }
    var sprintErrors by remember { mutableStateOf(preferences.getInt("speedrun_errors", 0)) }
    var lastSprintErrors by remember { mutableStateOf(0) }
    var sprintStartTime by remember { mutableStateOf(preferences.getLong("speedrun_start_time", 0L)) }
    var sprintTotalTime by remember { mutableStateOf(0L) }
    var sprintFinished by remember { mutableStateOf(false) }
    var isSpeedrunOn by remember { mutableStateOf(false) }
    var lastSprintSeconds by remember { mutableStateOf(0L) }
    var newBestSprint by remember { mutableStateOf(false) }
    // Best sprint time is in whole seconds. A value of 0 is treated as no record yet when a sprint
    // finishes.
    var bestSprintTime by remember { mutableStateOf(preferences.getInt("best_sprint_time", 0)) }
    var isSoundOn by remember { mutableStateOf(true) }

    // remember keeps this first question across recompositions. Later questions replace it only
    // from checkAnswer.
    var currentQuestion by remember { mutableStateOf(generateQuestion(selectedOps, difficulty)) }
    var answerInput by remember { mutableStateOf("") }
    var isAnswered by remember { mutableStateOf(false) }
    var isShaking by remember { mutableStateOf(false) }
    var isHintShown by remember { mutableStateOf(false) }
    var feedbackMessage by remember { mutableStateOf("") }
    var feedbackType by remember { mutableStateOf(FeedbackType.SUCCESS) }

    val hapticFeedback = androidx.compose.ui.platform.LocalHapticFeedback.current
    val scope = androidx.compose.runtime.rememberCoroutineScope()

    fun resetSprintFinished() {
        sprintFinished = false
    }

    // Keeps at least one operation selected and persists the selection.
    fun toggleOperation(op: Operation) {
        val newSet = if (op in selectedOps) {
            if (selectedOps.size > 1) selectedOps - op else selectedOps
        } else {
            selectedOps + op
        }
        selectedOps = newSet
        // Names are stored as strings so the initializer above can map them back with valueOf.
        // apply() writes in the background.
        preferences.edit().putStringSet("selected_ops", newSet.map { it.name }.toSet()).apply()
    }

    fun checkAnswer() {
        // isAnswered stays true during the 600 ms pause after a correct answer, so extra presses
        // in that window are ignored.
        if (answerInput.isEmpty() || isAnswered) return
        // Text that is not an integer, or that overflows Int, becomes null here.
        val userAnswer = answerInput.toIntOrNull()
        if (userAnswer == currentQuestion.answer) {
            isAnswered = true
            isHintShown = true
            feedbackType = FeedbackType.SUCCESS
            feedbackMessage = context.getString(R.string.status_correct)
            correctCount += 1
            streak += 1
            totalSolved += 1

            // The sprint clock starts with the first correct answer.
            if (sprintCount == 0) {
                val now = System.currentTimeMillis()
                sprintStartTime = now
                sprintErrors = 0
                preferences.edit().putLong("speedrun_start_time", now).putInt("speedrun_errors", 0).apply()
            }
            sprintCount += 1
            preferences.edit().putInt("speedrun_count", sprintCount).apply()
            if (sprintCount >= 100) {
                // For example, a start at 1_000_000 ms and a finish at 1_095_500 ms give 95_500 /
                // 1000 = 95 s. The lower bound of 1 stops a sub-second sprint from storing 0,
                // which would read as no record.
                val totalSeconds = ((System.currentTimeMillis() - sprintStartTime) / 1000).coerceAtLeast(1)
                lastSprintSeconds = totalSeconds
                lastSprintErrors = sprintErrors
                // The stored best is compared, not bestSprintTime. Only a strictly faster time
                // replaces it.
                val prevBest = preferences.getInt("best_sprint_time", 0)
                if (prevBest == 0 || totalSeconds < prevBest) {
                    newBestSprint = true
                    bestSprintTime = totalSeconds.toInt()
                    preferences.edit().putInt("best_sprint_time", totalSeconds.toInt()).apply()
                } else {
                    newBestSprint = false
                }
                // Clearing the count makes the next correct answer restart the clock through the
                // sprintCount == 0 branch. lastSprintSeconds and lastSprintErrors keep the
                // finished sprint's result for display.
                sprintCount = 0
                sprintErrors = 0
                sprintStartTime = 0L
                preferences.edit().putInt("speedrun_count", 0).putInt("speedrun_errors", 0).putLong("speedrun_start_time", 0L).apply()
                sprintFinished = true
            }

            if (streak > bestStreak) {
                bestStreak = streak
                // The new best is saved under the current difficulty's key, so each difficulty
                // keeps its own record.
                preferences.edit().putInt("best_streak_${difficulty.name}", bestStreak).apply()
            }
            preferences.edit().putInt("total_solved_overall", totalSolved).apply()

            // Tone failures are ignored so sound can't interrupt scoring; the generator is released
            // after the pause below, once its tone has played.
            val tone = if (isSoundOn) try { ToneGenerator(AudioManager.STREAM_MUSIC, 80).apply { startTone(ToneGenerator.TONE_PROP_BEEP, 120) } } catch (_: Exception) { null } else null

            // The next question is generated from selectedOps and difficulty as they are when the
            // pause ends. isAnswered is cleared last, which reopens input.
            scope.launch {
                delay(600)
                tone?.release()
                currentQuestion = generateQuestion(selectedOps, difficulty)
                answerInput = ""
                feedbackMessage = ""
                isHintShown = false
                isAnswered = false
            }

        } else {
            // The flag is flipped rather than set to true, so its value changes on every wrong
            // answer.
            isShaking = !isShaking
            feedbackType = FeedbackType.ERROR
            feedbackMessage = context.getString(R.string.status_wrong)
            streak = 0
            // Errors made before the first correct answer are counted here but then discarded,
            // because starting the sprint resets sprintErrors to 0.
            sprintErrors += 1
            preferences.edit().putInt("speedrun_errors", sprintErrors).apply()

            val tone = if (isSoundOn) try { ToneGenerator(AudioManager.STREAM_MUSIC, 75).apply { startTone(ToneGenerator.TONE_PROP_BEEP2, 180) } } catch (_: Exception) { null } else null

            scope.launch {
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                delay(1000)
                tone?.release()
                // The message is cleared only if it is still an error. A success message set by a
                // correct answer within the second is left in place.
                if (feedbackType == FeedbackType.ERROR) feedbackMessage = ""
            }
        }
    }
}

// Content of the answer card on the live brain screen: the question, the user's answer
// and the feedback area.
@Composable
private fun ColumnScope.answerCardContent(
    questionState: MutableState<Question>,
    isFirstTaskState: MutableState<Boolean>,
    feedbackState: MutableState<FeedbackType>,
    userAnswerState: MutableState<String>,
    feedbackTextState: MutableState<String>
) {
    Column(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The question is drawn in MathGreen while isFirstTaskState is true and in the theme's
        // primary color otherwise.
        Text(
            text = questionState.value.expression,
            modifier = Modifier.testTag("task_question"),
            color = if (isFirstTaskState.value) MathGreen else MaterialTheme.colorScheme.primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.displayMedium.copy(
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 1.sp
            )
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The answer box gets a faint red tint while the feedback type is ERROR.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(
                    if (feedbackState.value == FeedbackType.ERROR) {
                        MathRed.copy(alpha = 0.08f)
                    } else {
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                    }
                )
                .padding(horizontal = 12.dp, vertical = 10.dp)
                .testTag("answer_input_container"),
            contentAlignment = Alignment.Center
        ) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An empty answer shows a dimmed "?" placeholder instead of the answer text.
                if (userAnswerState.value.isEmpty()) {
                    Text(
                        text = "?",
                        modifier = Modifier.testTag("placeholder_text"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.Bold)
                    )
                } else {
                    Text(
                        text = userAnswerState.value,
                        modifier = Modifier.testTag("user_answer_text"),
                        color = when (feedbackState.value) {
                            FeedbackType.SUCCESS -> MathGreen
                            FeedbackType.ERROR -> MathRed
                            else -> MaterialTheme.colorScheme.primary
                        },
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineLarge.copy(
                            fontWeight = FontWeight.ExtraBold,
                            letterSpacing = 1.sp
                        )
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // The fixed 24 dp height keeps the card the same size while the feedback row animates in
        // and out.
        Column(
            modifier = Modifier
                .height(24.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The row animates out as soon as the feedback text is set to an empty string, as
            // checkAnswer does after its delays.
            AnimatedVisibility(
                visible = feedbackTextState.value.isNotEmpty(),
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically()
            ) {
                FeedbackStatusRow(feedbackState, feedbackTextState)
            }
        }
    }
}

// Shakes the element horizontally with shrinking offsets whenever trigger is true.
@Composable
fun Modifier.shakeModifier(trigger: Boolean): Modifier {
    // The Animatable is remembered so the offset keeps its value across recompositions.
    val translationX = remember { Animatable(0f) }
    // Each change of trigger cancels any running shake and restarts this block. A false value
    // leaves the offset where it is.
    LaunchedEffect(trigger) {
        if (trigger) {
            // There are nine steps of 40 ms each, about 360 ms in total. The shake shrinks in
            // amplitude and always finishes at 0.
            val keyframes = listOf(-16f, 16f, -12f, 12f, -8f, 8f, -4f, 4f, 0f)
            keyframes.forEach { target ->
                translationX.animateTo(target, tween(durationMillis = 40, easing = LinearEasing))
            }
        }
    }
    // Reading the animated value here recomposes the element on each animation frame, and the
    // value is used as a dp offset.
    return this.offset(x = translationX.value.dp)
}

@Preview(showBackground = true)
@Composable
fun MyBrainLiveScreenPreview() {
    // Wraps the screen in the app theme so the preview uses the app's colors and typography.
    MyApplicationTheme {
        MyBrainLiveScreen()
    }
}
