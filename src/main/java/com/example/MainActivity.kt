/*
 * A single-screen mental-arithmetic trainer. generateQuestion draws a random question for the
 * chosen operations and level. MyBrainLiveScreen, installed by MainActivity, keeps its state in
 * remembered MutableStates that are restored from one SharedPreferences file. Keypad presses build
 * a digit string, and the OK key hands it to the submitAnswer lambda, which grades it and updates
 * the streak, the 100-question timed run, the records and the stored keys. Two LaunchedEffects
 * keep the run timer ticking and reset the question when the settings change, while dialogs start
 * a run and show app details. The top-level helpers after the screen take state holders and
 * preferences as parameters and use small get/set wrappers to make the same kinds of updates on
 * the same preference keys from outside the composable.
 */
package com.example

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.view.SoundEffectConstants
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedFilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.ActiveYellow
import com.example.ui.theme.MathGreen
import com.example.ui.theme.MathOrange
import com.example.ui.theme.MathRed
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Picks an operation from the given set (addition if the set is empty) and builds
// a question for the chosen difficulty.
fun generateQuestion(ops: Set<Operation>, diff: Difficulty): Question {
    // randomOrNull gives each member of the set an equal chance, so a selection of {ADDITION,
    // DIVISION} gives each about half the questions. Each branch below returns a Question built
    // from the displayed expression and its integer answer.
    val operation = ops.randomOrNull() ?: Operation.ADDITION
    return when (operation) {
        Operation.ADDITION -> {
            // Despite their names, min and max hold the first and second operand ranges, not
            // bounds. Both operands come from the same range at every level: KIDS might draw 7 and
            // 8 to give "7 + 8" with answer 15, and HARD sums lie between 200 and 1998.
            val (min, max) = when (diff) {
                Difficulty.KIDS -> 1..9 to 1..9
                Difficulty.EASY -> 1..15 to 1..15
                Difficulty.MEDIUM -> 10..99 to 10..99
                Difficulty.HARD -> 100..999 to 100..999
            }
            val n1 = min.random(); val n2 = max.random()
            Question("$n1 + $n2", n1 + n2)
        }
        Operation.SUBTRACTION -> {
            // Here n2 is the larger number shown first, and n1 comes from the half-open range
            // below n2, so the answer is at least 1. For example, EASY draws n2 = 12, then n1 from
            // 1..11, say 5, giving "12 - 5" = 7. Every lower bound of n2 lies above the start of
            // n1's range, so the n1 range is never empty and random() cannot throw.
            when (diff) {
                Difficulty.KIDS -> { val n2 = (2..9).random(); val n1 = (1..<n2).random(); Question("$n2 - $n1", n2 - n1) }
                Difficulty.EASY -> { val n2 = (2..15).random(); val n1 = (1..<n2).random(); Question("$n2 - $n1", n2 - n1) }
                Difficulty.MEDIUM -> { val n2 = (20..99).random(); val n1 = (10..<n2).random(); Question("$n2 - $n1", n2 - n1) }
                Difficulty.HARD -> { val n2 = (100..999).random(); val n1 = (50..<n2).random(); Question("$n2 - $n1", n2 - n1) }
            }
        }
        Operation.MULTIPLICATION -> {
            // Factor ranges per level: KIDS allows 1..9 while EASY stops at 6. The largest
            // products are therefore 81 for KIDS, 36 for EASY, 144 for MEDIUM and 625 for HARD.
            val (r1, r2) = when (diff) {
                Difficulty.KIDS -> 1..9 to 1..9
                Difficulty.EASY -> 1..6 to 1..6
                Difficulty.MEDIUM -> 2..12 to 2..12
                Difficulty.HARD -> 5..25 to 5..25
            }
            val n1 = r1.random(); val n2 = r2.random()
            Question("$n1 × $n2", n1 * n2)
        }
        Operation.DIVISION -> {
            // r1 supplies the divisor and r2 the quotient, and the two ranges differ only at HARD.
            // Every level's divisor range starts at 1 or higher, so no question divides by zero.
            val (r1, r2) = when (diff) {
                Difficulty.KIDS -> 1..9 to 1..9
                Difficulty.EASY -> 1..5 to 1..5
                Difficulty.MEDIUM -> 2..12 to 2..12
                Difficulty.HARD -> 3..20 to 5..25
            }
            // Example at HARD: divisor 7 and quotient 12 give the expression "84 ÷ 7" with answer
            // 12. The largest HARD dividend is 20 × 25 = 500.
            val divisor = r1.random()
            val quotient = r2.random()
            // Built from divisor and quotient so the answer is always a whole number
            val dividend = divisor * quotient
            Question("$dividend ÷ $divisor", quotient)
        }
    }
}

/**
 * Entry activity. After the base onCreate it installs themedRoot as the Compose content.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = themedRoot)
    }
}

/**
 * Thin read/write wrappers over MutableState.value. They let the top-level helpers further down
 * take state holders as parameters and update them from click handlers outside any composable.
 * Writing through them notifies readers just as assigning the delegated vars inside
 * MyBrainLiveScreen does.
 */
private fun getElapsedSeconds(state: MutableState<Long>): Long = state.value
private fun getErrorCount(state: MutableState<Int>): Int = state.value
private fun getNewBest(state: MutableState<Boolean>): Boolean = state.value
private fun getStartTime(state: MutableState<Long>): Long = state.value
private fun setStartTime(state: MutableState<Long>, value: Long) { state.value = value }
private fun setErrorCount(state: MutableState<Int>, value: Int) { state.value = value }
private fun setRoundCount(state: MutableState<Int>, value: Int) { state.value = value }
private fun setSpeedrunActive(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setDialogVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setAboutDialogVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun soundEnabledValue(state: MutableState<Boolean>): Boolean = state.value
private fun setSoundEnabled(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun feedbackTypeValue(state: MutableState<FeedbackType>): FeedbackType = state.value
private fun feedbackTextValue(state: MutableState<String>): String = state.value
private fun pinValue(state: MutableState<String>): String = state.value
private fun blockedValue(state: MutableState<Boolean>): Boolean = state.value
private fun setPin(state: MutableState<String>, value: String) { state.value = value }
private fun setBlocked(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setErrorShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setFeedbackType(state: MutableState<FeedbackType>, value: FeedbackType) { state.value = value }
private fun setFeedbackText(state: MutableState<String>, value: String) { state.value = value }

@Composable
fun MyBrainLiveScreen(modifier: Modifier = Modifier) {
    // The context is used for preferences, system services and strings. Jobs in the remembered
    // coroutine scope, such as the shake resets and the post-success question swap, are cancelled
    // if the screen leaves composition.
    val context = LocalContext.current
    val hapticFeedback = LocalHapticFeedback.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    
    // Persistent SharedPreferences interaction
    val prefs = remember {
        // Remembered so the preferences object is looked up once per composition. Every setting
        // and record below is read from, and written back to, this single private file with
        // apply(), which writes in the background.
        context.getSharedPreferences("MyBrainLivePrefs", Context.MODE_PRIVATE)
    }

    // App states with resilient initial decoding
    var selectedOps by remember {
        mutableStateOf(
            try {
                // Decoding is layered. Unknown names in the stored set are dropped one by one when
                // valueOf throws, and an all-unknown or empty result falls back to addition. The
                // outer catch covers getStringSet failing outright, for example if the key holds
                // another type. A stored {"ADDITION", "FOO"} becomes {ADDITION}.
                val savedSet = prefs.getStringSet("selected_ops", setOf("ADDITION")) ?: setOf("ADDITION")
                savedSet.mapNotNull { name ->
                    try {
                        Operation.valueOf(name)
                    } catch (e: Exception) {
                        null
                    }
                }.toSet().ifEmpty { setOf(Operation.ADDITION) }
            } catch (e: Exception) {
                setOf(Operation.ADDITION)
            }
        )
    }

    var selectedDifficulty by remember {
        mutableStateOf(
            try {
                // A missing key yields EASY through the default. A stored name that matches no
                // Difficulty makes valueOf throw, and the catch falls back to EASY.
                val diffName = prefs.getString("selected_diff", Difficulty.EASY.name) ?: Difficulty.EASY.name
                Difficulty.valueOf(diffName)
            } catch (e: Exception) {
                Difficulty.EASY
            }
        )
    }

    // Combo / Streak State (per session & difficulty)
    var streak by remember { mutableStateOf(0) }
    // Set only when a streak of 2 or more is broken, and cleared when a run completes or on reset.
    // The orange "broken" row appears only while it is 2 or more.
    var criticalStreak by remember { mutableStateOf(0) } // streak broken by the last mistake
    var bestStreakStored by remember {
        // The best streak is stored per difficulty under a key such as best_streak_EASY. This
        // first read uses the restored difficulty, and the settings LaunchedEffect below reads it
        // again whenever the difficulty changes.
        mutableStateOf(prefs.getInt("best_streak_${selectedDifficulty.name}", 0))
    }
    var totalSolvedOverall by remember {
        // Running total of correct answers across launches. submitAnswer saves it only when the
        // value on disk and the value in memory agree; see the check there.
        mutableStateOf(prefs.getInt("total_solved_overall", 0))
    }

    // Speedrun Sprint State (persistent past configurations)
    var sprintQuestionsSolved by remember {
        // Restores the run counter. The code writes this key as 0 on start and reset, and with the
        // count only once it reaches 100. A relaunch therefore restores either 0 or a finished
        // run, and the in-progress count lives only in memory between those writes.
        mutableStateOf(prefs.getInt("speedrun_count", 0))
    }
    var sprintErrorsCounted by remember {
        // Restored error count. submitAnswer overwrites it with sessionTotalErrors on each
        // mistake, and starting a run or resetting sets it to 0.
        mutableStateOf(prefs.getInt("speedrun_errors", 0))
    }
    // Unlike sprintErrorsCounted, this is not cleared by starting a run or by the reset button, so
    // it also counts mistakes made before the current run. The confirm dialog's previous-run line
    // reads this value.
    var sessionTotalErrors by remember { mutableStateOf(0) } // Errors made in this session
    
    var sprintStartTime by remember {
        // Wall-clock milliseconds when the current run began, with 0 meaning no run has been
        // started. The ticker and the completion check both require it to be above 0.
        mutableStateOf(prefs.getLong("speedrun_start_time", 0L))
    }
    // Seconds shown on the timer while a run is in progress. Only the ticker effect writes it.
    var liveElapsedSeconds by remember { mutableStateOf(0L) }
    
    var showSprintConfirmDialog by remember { mutableStateOf(false) }
    var showAboutDialog by remember { mutableStateOf(false) }
    // Set when a run reaches 100, so that the confirm dialog can show how long that run took.
    var lastSprintSeconds by remember { mutableStateOf(0L) }
    var lastSprintCompleted by remember { mutableStateOf(false) }
    var bestSprintSeconds by remember {
        // Best run time in whole seconds, with 0 meaning no record yet. submitAnswer accepts only
        // finishing times between 20 and 900 seconds into it.
        mutableStateOf(prefs.getInt("best_sprint_time", 0))
    }

    // Sound toggler
    var isSoundEnabled by remember {
        // Defaults to on when nothing has been saved. It gates the AudioManager effects played in
        // submitAnswer.
        mutableStateOf(prefs.getBoolean("is_sound_enabled", true))
    }

    // Current question and answer input
    var currentQuestion by remember { 
        // Question for the restored settings. The settings LaunchedEffect also runs on first
        // composition and replaces it once, clearing the input at the same time.
        mutableStateOf(
            generateQuestion(selectedOps, selectedDifficulty)
        ) 
    }
    var userInput by remember { mutableStateOf("") }
    // The OK key sets isChecking just before submitAnswer runs, and every branch of submitAnswer
    // clears it. The keypad checks it together with isSuccessGlow before accepting a press.
    // isShaking and isSuccessGlow drive the shake and scale animations, and short coroutines
    // switch them back off.
    var isChecking by remember { mutableStateOf(false) }
    var isShaking by remember { mutableStateOf(false) }
    var isSuccessGlow by remember { mutableStateOf(false) }
    // feedbackType picks the colours of the card border, the input digits and the message. Digit
    // and clear presses set it back to NONE.
    var feedbackMessage by remember { mutableStateOf("") }
    var feedbackType by remember { mutableStateOf(FeedbackType.NONE) }

    // Timer Ticker for the Speedrun
    LaunchedEffect(sprintStartTime, sprintQuestionsSolved, showSprintConfirmDialog) {
        // The effect restarts, cancelling the previous loop, whenever any key changes. It loops
        // only while a run has started, fewer than 100 answers are solved and the dialog is
        // closed. Each pass measures from the start time rather than counting ticks, so the value
        // stays correct after a pause: started at t, with now at t + 125,400 ms, gives 125 s,
        // shown as 02:05. When no loop runs and nothing is solved, the timer is set to 0.
        if (sprintStartTime > 0L && sprintQuestionsSolved < 100 && !showSprintConfirmDialog) {
            while (true) {
                liveElapsedSeconds = (System.currentTimeMillis() - sprintStartTime) / 1000L
                delay(500L)
            }
        } else if (sprintQuestionsSolved == 0) {
            liveElapsedSeconds = 0L
        }
    }

    // Reload best streak & regenerate question when ops or difficulty change
    LaunchedEffect(selectedOps, selectedDifficulty) {
        // Runs on first composition and again whenever the operation set or the difficulty changes
        // value. It loads that difficulty's best streak, draws a fresh question, and clears input,
        // feedback and the check and glow flags so nothing from the old settings carries over. The
        // current streak itself is kept.
        bestStreakStored = prefs.getInt("best_streak_${selectedDifficulty.name}", 0)
        currentQuestion = generateQuestion(selectedOps, selectedDifficulty)
        userInput = ""
        feedbackMessage = ""
        feedbackType = FeedbackType.NONE
        isChecking = false
        isSuccessGlow = false
    }

    // Toggle operation helper persisting to disk
    val toggleOperation = { op: Operation ->
        val updated = selectedOps.toMutableSet()
        if (updated.contains(op)) {
            // Removal is skipped when op is the only operation left, so toggling cannot empty the
            // set. {ADDITION} stays {ADDITION}, while {ADDITION, DIVISION} minus DIVISION gives
            // {ADDITION}. The resulting set is saved as names either way. An equal set does not
            // restart the settings effect, because state and LaunchedEffect keys compare by
            // equality, so tapping the last chip keeps the current question.
            if (updated.size > 1) {
                updated.remove(op)
            }
        } else {
            updated.add(op)
        }
        selectedOps = updated
        prefs.edit().putStringSet("selected_ops", updated.map { it.name }.toSet()).apply()
    }

    // Function to handle answer submission logic
    val submitAnswer = {
        if (sprintQuestionsSolved >= 100) {
            // Checked first. Once 100 answers are solved, any OK press only shows the finished
            // message and opens the confirm dialog without looking at the input. Grading resumes
            // only after a new run starts or the counter is reset.
            feedbackMessage = "Марафон завершен! Нажмите «Новый Заезд Спидрана» ⚡"
            feedbackType = FeedbackType.ERROR
            isChecking = false
            showSprintConfirmDialog = true
        } else if (userInput.isBlank()) {
            // The keypad can produce only digits, so this branch catches an empty entry. It is
            // rejected with a message and a 500 ms shake, and the streak and counters are
            // untouched.
            feedbackMessage = "Пожалуйста, введите число ответа."
            feedbackType = FeedbackType.ERROR
            isChecking = false
            
            // Trigger horizontal shake animation
            isShaking = true
            // Switches the flag back off after 500 ms so the next error can raise it again. The
            // card column passes this flag as the trigger to shakeModifier.
            scope.launch {
                delay(500)
                isShaking = false
            }
        } else {
            // Keypad input is at most six digits, so toIntOrNull handles every keypad entry;
            // "007", for example, gives 7. The Double fallback truncates decimal text toward zero,
            // so "12.9" gives 12, and anything else yields null.
            val numericValue = userInput.toIntOrNull() ?: userInput.toDoubleOrNull()?.toInt()
            if (numericValue == null) {
                feedbackMessage = "Неверный формат числа."
                feedbackType = FeedbackType.ERROR
                isChecking = false
                
                isShaking = true
                scope.launch {
                    delay(500)
                    isShaking = false
                }
            } else {
                val correctAnswer = currentQuestion.answer
                // Looked up on each graded submission. Both branches play their key sound only
                // when the sound toggle is on.
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (numericValue == correctAnswer) {
                    // Success!
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    if (isSoundEnabled) {
                        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK)
                    }
                    // Evaluated before the counter moves. Only the answer that takes it from 99 to
                    // 100, in a run that has started and with the dialog closed, counts as
                    // finishing, so that its time can be checked against the record.
                    val completesSprint =
                        sprintQuestionsSolved == 99 && !showSprintConfirmDialog && sprintStartTime > 0L
                    // The run counter advances on every correct answer, including when no run has
                    // been started and the start time is 0.
                    sprintQuestionsSolved += 1
                    totalSolvedOverall += 1

                    // The total is written only when the stored value is exactly one less than the
                    // new in-memory value, meaning disk and memory were in step. For example,
                    // stored 41 with memory now 42 writes 42. If the stored value has drifted,
                    // this answer leaves it unchanged.
                    if (prefs.getInt("total_solved_overall", 0) == totalSolvedOverall - 1) {
                        prefs.edit().putInt("total_solved_overall", totalSolvedOverall).apply()
                    }
                    // The streak record is per difficulty and is saved as soon as it is beaten. A
                    // best of 7 with the streak reaching 8 writes 8 to best_streak_ plus the level
                    // name.
                    streak += 1
                    val updatedStreak = streak
                    if (updatedStreak > bestStreakStored) {
                        bestStreakStored = updatedStreak
                        prefs.edit().putInt("best_streak_${selectedDifficulty.name}", bestStreakStored).apply()
                    }

                    if (completesSprint) {
                        // Whole seconds since the start. A time becomes the record only if it lies
                        // in 20..900 and is either the first record (best 0) or strictly faster.
                        // With a best of 200, a 185 s run becomes the new best, while 15 s, 950 s
                        // and 200 s are ignored.
                        val completionTime = (System.currentTimeMillis() - sprintStartTime) / 1000L
                        if (completionTime in 20..900 && (bestSprintSeconds == 0 || completionTime < bestSprintSeconds)) {
                            bestSprintSeconds = completionTime.toInt()
                            prefs.edit().putInt("best_sprint_time", bestSprintSeconds).apply()
                        }
                    }

                    // Every fifth consecutive correct answer (5, 10, 15 and so on) gets the streak
                    // message with its count instead of the plain one.
                    if (updatedStreak % 5 == 0) {
                        feedbackMessage = "Верно! 🔥 Супер-серия: $updatedStreak подряд!"
                    } else {
                        feedbackMessage = "Верно! Отличная работа. ⚡"
                    }
                    feedbackType = FeedbackType.SUCCESS
                    // Trigger green glow and scale animation
                    isSuccessGlow = true
                    isChecking = false
                    
                    // Turn the glow off shortly after and move on to the next question
                    scope.launch {
                        // While isSuccessGlow is true the keypad ignores presses, so nobody can
                        // edit the solved entry during this 80 ms window before the new question
                        // replaces it. The input is cleared in the same step as the swap.
                        delay(80)
                        isSuccessGlow = false
                        currentQuestion = generateQuestion(selectedOps, selectedDifficulty)
                        userInput = ""
                    }

                    // Save locally if speedrun is complete!
                    if (sprintQuestionsSolved >= 100) {
                        // This runs synchronously after the job above was launched, so the
                        // completion text replaces the plain success message and the 80 ms job
                        // only swaps the question. Only the count is saved here. From now on the
                        // first branch of submitAnswer intercepts OK presses until a new run or a
                        // reset.
                        feedbackMessage = "ПОЗДРАВЛЯЕМ! Вы решили 100 примеров! 🏆"
                        
                        prefs.edit()
                            .putInt("speedrun_count", sprintQuestionsSolved)
                            .apply()

                        lastSprintSeconds = (System.currentTimeMillis() - sprintStartTime) / 1000L
                        lastSprintCompleted = true
                        criticalStreak = 0 // Reset critical streak when sprint completes
                    }
                } else {
                    // Error!
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    if (isSoundEnabled) {
                        audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_INVALID)
                    }
                    sessionTotalErrors += 1
                    sprintErrorsCounted = sessionTotalErrors
                    
                    prefs.edit()
                        .putInt("speedrun_errors", sessionTotalErrors)
                        .apply()
                    
                    // The message reveals the correct answer. The same question stays on screen
                    // with the input cleared for another try.
                    feedbackMessage = "Неверно. Правильный ответ: $correctAnswer"
                    feedbackType = FeedbackType.ERROR
                    isChecking = false

                    // A broken streak of 1 is not recorded, so criticalStreak keeps its earlier
                    // value. Breaking a streak of 4 sets it to 4, and a later broken streak of 1
                    // leaves 4 showing.
                    if (streak >= 2) {
                        criticalStreak = streak // Save the streak to highlight in the orange critical block!
                    }
                    streak = 0 // Reset streak on mistake
                    
                    // Clean input and shake
                    userInput = "" 
                    isShaking = true
                    scope.launch {
                        delay(500)
                        isShaking = false
                    }
                }
            }
        }
    }

    if (showSprintConfirmDialog) {
        // Confirm dialog for a new run, opened by the first branch of submitAnswer. Confirming
        // stamps the current time as the start, zeroes the count and errors in memory and on disk,
        // and closes the dialog. Because two of the ticker effect's keys change, the timer then
        // starts again.
        AlertDialog(
            onDismissRequest = { showSprintConfirmDialog = false },
            title = {
                Text(
                    text = "Новый Заезд Спидрана",
                    fontWeight = FontWeight.ExtraBold,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            },
            text = {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = "Вы запустите сверхбыстрый тренировочный сприт из 100 примеров выбранного уровня сложности.",
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = "При старте текущие показатели секундомера будут сброшены и пересчитаны.",
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // The previous run's summary splits lastSprintSeconds into minutes and
                    // seconds, so 125 s prints as 02:05. Locale.ROOT keeps the digits the same on
                    // every device locale. The error figure comes from sessionTotalErrors.
                    if (lastSprintCompleted) {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = String.format(
                                Locale.ROOT,
                                "Прошлый заезд: %02d:%02d, ошибок: %d",
                                lastSprintSeconds / 60L,
                                lastSprintSeconds % 60L,
                                sessionTotalErrors
                            ),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        sprintStartTime = System.currentTimeMillis()
                        sprintQuestionsSolved = 0
                        sprintErrorsCounted = 0

                        prefs.edit()
                            .putLong("speedrun_start_time", sprintStartTime)
                            .putInt("speedrun_count", 0)
                            .putInt("speedrun_errors", 0)
                            .apply()

                        showSprintConfirmDialog = false
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = MathOrange),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp)
                        .padding(bottom = 16.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Bolt,
                        contentDescription = "Start icon",
                        modifier = Modifier.size(18.dp)
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(text = "Запустить Спидран!", fontWeight = FontWeight.ExtraBold)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        showSprintConfirmDialog = false
                    }
                ) {
                    Text(text = "Отмена")
                }
            }
        )
    }

    if (showAboutDialog) {
        // Puts the given text on the clipboard as plain text and confirms with a short toast.
        val copyToClipboard = { text: String ->
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Device Info", text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "Скопировано в буфер обмена!", Toast.LENGTH_SHORT).show()
        }

        // About dialog with app and device details, a button that copies a longer technical
        // summary, and the block from aboutLinks, whose taps go through openUrl.
        AlertDialog(
            onDismissRequest = { showAboutDialog = false },
            title = {
                Text(
                    text = "Об приложении",
                    fontWeight = FontWeight.ExtraBold,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            },
            text = {
                val localContext = LocalContext.current
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = "MyBrainLive — это интенсивный тренажёр устного счёта для прокачки математических рефлексов и концентрации.",
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(Modifier.height(12.dp))

                    // Both summaries are remembered inside the dialog content, so they are built
                    // once each time the dialog opens and dropped when it closes. A failed package
                    // lookup leaves packageInfo null, and the version then falls back to "1.0.0"
                    // and code 1.
                    val appInfoText = remember {
                        val packageInfo = try {
                            localContext.packageManager.getPackageInfo(localContext.packageName, 0)
                        } catch (e: Exception) {
                            null
                        }
                        val versionName = packageInfo?.versionName ?: "1.0.0"
                        val versionCode = packageInfo?.versionCode ?: 1
                        val manufacturer = android.os.Build.MANUFACTURER ?: "Unknown"
                        val model = android.os.Build.MODEL ?: "Unknown"

                        "Версия: $versionName (Код: $versionCode)\n" +
                        "Устройство: $manufacturer $model\n" +
                        "Пакет: ${localContext.packageName}"
                    }

                    // The copied summary adds the device codename, OS release, API level and build
                    // display string to what is shown on screen. It goes to copyToClipboard only
                    // when the button is pressed.
                    val deviceInfo = remember {
                        val packageInfo = try {
                            localContext.packageManager.getPackageInfo(localContext.packageName, 0)
                        } catch (e: Exception) {
                            null
                        }
                        val versionName = packageInfo?.versionName ?: "1.0.0"
                        val versionCode = packageInfo?.versionCode ?: 1
                        val manufacturer = android.os.Build.MANUFACTURER ?: "Unknown"
                        val model = android.os.Build.MODEL ?: "Unknown"
                        val display = android.os.Build.DISPLAY ?: "Unknown"
                        val device = android.os.Build.DEVICE ?: "Unknown"
                        val androidVer = android.os.Build.VERSION.RELEASE ?: "Unknown"
                        val sdk = android.os.Build.VERSION.SDK_INT.toString()

                        "App Version: $versionName (Code: $versionCode)\n" +
                        "Package: ${localContext.packageName}\n" +
                        "Device: $manufacturer $model ($device)\n" +
                        "OS: Android $androidVer (API $sdk)\n" +
                        "Build Main: $display"
                    }

                    Text(
                        text = appInfoText,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.fillMaxWidth()
                    )

                    Button(
                        onClick = { copyToClipboard(deviceInfo) },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.tertiary,
                            contentColor = MaterialTheme.colorScheme.onTertiary
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp)
                            .padding(top = 8.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.ContentCopy,
                            contentDescription = "Copy device button icon",
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = "Скопировать инфо об устройстве",
                            fontWeight = FontWeight.Bold
                        )
                    }

                    Spacer(Modifier.height(12.dp))
                    // Each tappable text hands its address to openUrl with the dialog's context. A
                    // failure to open it is swallowed there without a message.
                    aboutLinks { url -> openUrl(localContext, url) }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        showAboutDialog = false
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp)
                        .padding(bottom = 16.dp, top = 8.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = "Close dialog icon",
                        modifier = Modifier.size(18.dp)
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(text = "Понятно, закрыть", fontWeight = FontWeight.Bold)
                }
            }
        )
    }

    // Layout containing keys
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 1. Header
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "MyBrainLive",
                    modifier = Modifier.testTag("app_title"),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.sp
                    )
                )

                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Flips the sound flag and saves the new value under the same key read at
                    // startup.
                    IconButton(
                      modifier = Modifier.testTag("btn_toggle_sound"),
                      onClick = {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        isSoundEnabled = !isSoundEnabled
                        prefs.edit().putBoolean("is_sound_enabled", isSoundEnabled).apply()
                      }
                    ) {
                        Icon(
                            imageVector = if (isSoundEnabled) Icons.Default.VolumeUp else Icons.Default.VolumeOff,
                            contentDescription = stringResource(R.string.content_desc_toggle_sound),
                            tint = if (isSoundEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.size(26.dp)
                        )
                    }

                    IconButton(
                      modifier = Modifier.testTag("btn_about_app"),
                      onClick = {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        showAboutDialog = true
                      }
                    ) {
                        Icon(
                            imageVector = Icons.Default.Info,
                            contentDescription = stringResource(R.string.content_desc_about),
                            tint = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.size(26.dp)
                        )
                    }
                    // Resets session progress: streak, broken streak, run counter, run errors,
                    // start time, input and feedback, and saves the three run keys as 0. Records
                    // (best streak and best time), the overall total, sessionTotalErrors and the
                    // previous-run summary are left as they are. With start time and count both 0,
                    // the ticker effect restarts and sets the timer to 0.
                    IconButton(
                      modifier = Modifier.testTag("btn_reset_session"),
                      onClick = {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        streak = 0
                        criticalStreak = 0
                        sprintQuestionsSolved = 0
                        sprintErrorsCounted = 0
                        sprintStartTime = 0L
                        userInput = ""
                        feedbackMessage = ""
                        feedbackType = FeedbackType.NONE
                        prefs.edit()
                            .putInt("speedrun_count", 0)
                            .putInt("speedrun_errors", 0)
                            .putLong("speedrun_start_time", 0L)
                            .apply()
                      }
                    ) {
                        Icon(
                            imageVector = Icons.Default.Refresh,
                            contentDescription = stringResource(R.string.content_desc_reset),
                            tint = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.size(26.dp)
                        )
                    }
                }
            }

            Spacer(Modifier.height(8.dp))

            // Horizontal Row to split Math Score and Speedrun Panel.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Stat Card 1: Streak / Math Combo
                Card(
                    modifier = Modifier
                        .weight(1.1f),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Row 1: Current streak (Small text)
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            // The dot is full orange from a streak of 5, translucent orange for 1
                            // to 4 and dimmed at 0. The number beside it also turns orange from 5.
                            val dotColor = when {
                                streak >= 5 -> MathOrange
                                streak > 0 -> MathOrange.copy(alpha = 0.7f)
                                else -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                            }
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .clip(CircleShape)
                                    .background(dotColor)
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(
                                text = context.getString(R.string.stat_streak_title),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(
                                text = "$streak",
                                color = if (streak >= 5) MathOrange else MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.ExtraBold,
                                textAlign = TextAlign.Center
                            )
                        }

                        // Row 2: Record streak (Small text)
                        Text(
                            text = "🏆 Рекорд: $bestStreakStored",
                            color = if (bestStreakStored > 0) MathGreen else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            maxLines = 1
                        )

                        // Row 3: Critical streak
                        if (criticalStreak >= 2) {
                            // Shown only while a broken streak of 2 or more is being remembered.
                            Text(
                                text = "💀 Прерван: $criticalStreak",
                                color = MathOrange,
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.ExtraBold,
                                textAlign = TextAlign.Center,
                                maxLines = 1
                            )
                        }
                    }
                }

                // Stat Card 2: Speedrun Progress
                Card(
                    modifier = Modifier
                        .weight(1.3f),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Row 1: Progress count
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            Text(
                                text = "🚀 Спидран:",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(
                                text = "$sprintQuestionsSolved/100",
                                color = if (sprintQuestionsSolved == 100) MathGreen else MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.ExtraBold
                            )
                        }

                        // Row 2: Timer
                        val elapsed = if (sprintQuestionsSolved >= 100) {
                            (System.currentTimeMillis() - sprintStartTime) / 1000L
                        } else {
                            liveElapsedSeconds
                        }
                        // After 100 answers the ticker has stopped, so elapsed is recomputed from
                        // the wall clock each time this card recomposes; otherwise it is the
                        // ticker's value. For example, 125 s gives m = 2 and s = 5, printed as
                        // 02:05.
                        val m = elapsed / 60L
                        val s = elapsed % 60L

                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            // The time turns red once it exceeds a saved record, such as 190 s
                            // against a best of 185. With no record it stays green.
                            Text(
                                text = String.format(Locale.ROOT, "Время: %02d:%02d", m, s),
                                color = if (bestSprintSeconds > 0 && elapsed > bestSprintSeconds) MathRed else MathGreen,
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.ExtraBold,
                                textAlign = TextAlign.Center,
                                maxLines = 1
                            )
                        }

                        // Row 3: Record time
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Record colour by seconds: up to 100 orange, up to 180 green, up to
                            // 360 yellow, beyond that dimmed. With no record the value is 0, so
                            // the orange bucket applies while the text shows dashes. A record of
                            // 150 s would be green and show 02:30.
                            val rM = bestSprintSeconds / 60
                            val rS = bestSprintSeconds % 60
                            
                            val recordColor = when {
                                bestSprintSeconds <= 100 -> MathOrange
                                bestSprintSeconds <= 180 -> MathGreen
                                bestSprintSeconds <= 360 -> ActiveYellow
                                else -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f)
                            }

                            Text(
                                text = if (bestSprintSeconds > 0) "🏅 Рек: ${String.format(Locale.ROOT, "%02d:%02d", rM, rS)}" else "🏅 Рек: ---",
                                color = recordColor,
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.ExtraBold,
                                maxLines = 1
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(4.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.5f))
                    .padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Department Header title and Quick Select headers
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = "Операции:",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Quick toggle all ON
                        Text(
                            text = stringResource(R.string.btn_enable_all),
                            color = MaterialTheme.colorScheme.secondary,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.clickable {
                                // Selects every Operation and saves all the names, replacing the
                                // stored set. If the set changed, the settings effect draws a new
                                // question.
                                hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                selectedOps = Operation.values().toSet()
                                prefs.edit().putStringSet("selected_ops", Operation.values().map { it.name }.toSet()).apply()
                            }.padding(horizontal = 4.dp, vertical = 2.dp).testTag("btn_enable_all")
                        )
                        // Quick toggle all OFF except addition
                        Text(
                            text = stringResource(R.string.btn_disable_all),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.clickable {
                                // Narrows the selection to addition only and stores just that
                                // name. If the set changed, this also triggers the settings
                                // effect.
                                hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                selectedOps = setOf(Operation.ADDITION)
                                prefs.edit().putStringSet("selected_ops", setOf(Operation.ADDITION.name)).apply()
                            }.padding(horizontal = 4.dp, vertical = 2.dp).testTag("btn_disable_all")
                        )
                    }
                }

                // Operations Horizontal Selector as Chips
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    contentPadding = PaddingValues(top = 4.dp)
                ) {
                    // One chip per Operation, in declaration order. Selection state reads the
                    // current set, and taps go through toggleOperation, which also saves the
                    // result.
                    items(Operation.values()) { op ->
                        ElevatedFilterChip(
                            modifier = Modifier.testTag("filter_chip_${op.name}"),
                            selected = selectedOps.contains(op),
                            onClick = {
                                hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                toggleOperation(op)
                            },
                            label = {
                                Text(
                                    text = stringResource(op.stringResId),
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.labelMedium
                                )
                            }
                        )
                    }
                }
            }

            Spacer(Modifier.height(6.dp))

            // Difficulty selector placed under operations selection
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Сложность:",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(bottom = 4.dp)
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // One equally weighted cell per Difficulty. Choosing a level saves its name
                    // and, through the settings effect, reloads that level's best streak and draws
                    // a new question.
                    Difficulty.values().forEach { diff ->
                        val isSelected = selectedDifficulty == diff
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(30.dp))
                                .background(
                                    if (isSelected) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent
                                )
                                .clickable {
                                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                    selectedDifficulty = diff
                                    prefs.edit().putString("selected_diff", diff.name).apply()
                                }
                                .padding(vertical = 6.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(diff.stringResId),
                                color = if (isSelected) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = if (isSelected) FontWeight.ExtraBold else FontWeight.Normal
                            )
                        }
                    }
                }
            }
        }

        // 2. Main display card section (Flexible weight to use available space elegantly)
        val animatedScale by animateFloatAsState(
            targetValue = if (isSuccessGlow) 1.05f else 1.0f,
            animationSpec = spring(
                dampingRatio = Spring.DampingRatioMediumBouncy,
                stiffness = Spring.StiffnessLow
            )
        )

        // The card grows to 1.05 while the success glow is on, then springs back with a bouncy,
        // low-stiffness spring once the 80 ms job clears the flag. The same column passes the
        // shake flag to shakeModifier.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f) // Fill mid-space dynamically
                .scale(animatedScale)
                .padding(vertical = 12.dp)
                .shakeModifier(trigger = isShaking),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val backgroundContainerColor = if (isSuccessGlow) {
                MathGreen.copy(alpha = 0.12f)
            } else {
                MaterialTheme.colorScheme.surface
            }
            
            // Each brush is a two-stop gradient of a single colour, giving a solid stroke that
            // matches the feedback state: green, red, or the outline colour for NONE.
            val borderCardColor = when (feedbackType) {
                FeedbackType.SUCCESS -> Brush.linearGradient(listOf(MathGreen, MathGreen))
                FeedbackType.ERROR -> Brush.linearGradient(listOf(MathRed, MathRed))
                else -> Brush.linearGradient(listOf(MaterialTheme.colorScheme.outlineVariant, MaterialTheme.colorScheme.outlineVariant))
            }

            // Card width is capped at 400 dp, so the question stays compact on wide screens.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 400.dp)
                    .testTag("task_display_card"),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = backgroundContainerColor),
                border = CardDefaults.outlinedCardBorder().copy(width = 2.dp, brush = borderCardColor)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp), // Compactly sized padding
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Question Expression
                        Text(
                            modifier = Modifier.testTag("current_question_text"),
                            text = currentQuestion.expression,
                            color = if (isSuccessGlow) MathGreen else MaterialTheme.colorScheme.onSurface,
                            fontSize = 36.sp, // Slightly reduced to ensure equation isn't excessively clipped
                            fontWeight = FontWeight.ExtraBold,
                            textAlign = TextAlign.Center,
                            maxLines = 2,
                            lineHeight = 40.sp
                        )
                    }

                    Spacer(Modifier.height(6.dp))
                    
                    // Inputed Result field
                    val showPlaceholder = userInput.isEmpty()
                    // Empty input shows a dimmed "?" placeholder. Typed digits use the primary
                    // colour until feedback colours them green or red.
                    val displayedUserInput = if (showPlaceholder) "?" else userInput
                    
                    val inputColor = when (feedbackType) {
                        FeedbackType.SUCCESS -> MathGreen
                        FeedbackType.ERROR -> MathRed
                        FeedbackType.NONE -> {
                            if (showPlaceholder) MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f) 
                            else MaterialTheme.colorScheme.primary
                        }
                    }

                    Text(
                        modifier = Modifier.testTag("user_input_text"),
                        text = displayedUserInput,
                        style = MaterialTheme.typography.headlineMedium,
                        color = inputColor,
                        fontSize = 26.sp, // Reduced for perfect screen fitting
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 4.sp
                    )

                    Spacer(Modifier.height(6.dp))

                    // Check feedback details
                    if (feedbackMessage.isNotEmpty()) {
                        // Shown only when there is a message. Any type other than SUCCESS,
                        // including NONE, colours it red.
                        Text(
                            text = feedbackMessage,
                            modifier = Modifier.testTag("feedback_text"),
                            textAlign = TextAlign.Center,
                            color = if (feedbackType == FeedbackType.SUCCESS) MathGreen else MathRed,
                            style = MaterialTheme.typography.labelMedium.copy(
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
            }
        }

        // 3. Keypad inputs (Arranged strictly in a grid of 3x3 + bottom controls row)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 420.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp), // Slightly tighter vertical gap to save space
            horizontalAlignment = Alignment.Start
        ) {
            // Three rows of digits and a bottom row of clear, zero and OK. Each label is also
            // matched by text below and reused in the key's test tag.
            val keypadRows = listOf(
                listOf("1", "2", "3"),
                listOf("4", "5", "6"),
                listOf("7", "8", "9"),
                listOf("C", "0", "ОК")
            )

            keypadRows.forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    row.forEach { key ->
                        val isSubmitKey = key == "ОК"
                        val isClearKey = key == "C"

                        // The OK key is only dimmed, not disabled, while input is empty. A press
                        // then reaches submitAnswer, which rejects the blank entry.
                        val btnContainerColor = when {
                            isSubmitKey -> if (userInput.isEmpty()) {
                                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f)
                            } else {
                                MaterialTheme.colorScheme.primary
                            }
                            isClearKey -> MaterialTheme.colorScheme.errorContainer
                            else -> MaterialTheme.colorScheme.surfaceVariant
                        }

                        val btnContentColor = when {
                            isSubmitKey -> if (userInput.isEmpty()) {
                                MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.5f)
                            } else {
                                MaterialTheme.colorScheme.onPrimary
                            }
                            isClearKey -> MaterialTheme.colorScheme.onErrorContainer
                            else -> MaterialTheme.colorScheme.onSurfaceVariant
                        }

                        KeyButton(
                            text = key,
                            onClick = {
                                // Ignore input while an answer is being checked or the success glow is shown
                                if (!isChecking && !isSuccessGlow) {
                                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)

                                    when {
                                        isSubmitKey -> {
                                            // isChecking is raised before the call, and every
                                            // branch of submitAnswer clears it, so it blocks
                                            // presses only while that call runs.
                                            isChecking = true
                                            submitAnswer()
                                        }
                                        isClearKey -> {
                                            // C deletes the last digit rather than the whole
                                            // entry, so "123" becomes "12", and it clears the
                                            // feedback. On empty input it does nothing.
                                            if (userInput.isNotEmpty()) {
                                                userInput = userInput.dropLast(1)
                                                feedbackMessage = ""
                                                feedbackType = FeedbackType.NONE
                                            }
                                        }
                                        else -> {
                                            // It's a numeral key
                                            if (userInput.length < 6) {
                                                // Digits append up to six characters, so the largest
                                                // entry is 999999. Leading zeros stay in the text
                                                // and disappear only when parsed. Typing also clears
                                                // the previous feedback.
                                                userInput += key
                                                feedbackMessage = ""
                                                feedbackType = FeedbackType.NONE
                                            }
                                        }
                                    }
                                }
                            },
                            modifier = Modifier
                                .weight(1f)
                                .testTag("btn_key_$key"),
                            containerColor = btnContainerColor,
                            contentColor = btnContentColor
                        )
                    }
                }
            }
        }
    }
}

// Speedrun dialog content, its retry and dismiss buttons, and a helper that opens a link.
// Declared elsewhere in this file and used here:
//   private fun setErrorCount(state: MutableState<Int>, value: Int)
//   private fun setRoundCount(state: MutableState<Int>, value: Int)
//   private fun getErrorCount(state: MutableState<Int>): Int
//   private fun getStartTime(state: MutableState<Long>): Long
//   private fun setStartTime(state: MutableState<Long>, value: Long)
//   private fun setSpeedrunActive(state: MutableState<Boolean>, value: Boolean)
//   private fun setDialogVisible(state: MutableState<Boolean>, value: Boolean)
//   private fun getElapsedSeconds(state: MutableState<Long>): Long
//   private fun getNewBest(state: MutableState<Boolean>): Boolean

@Composable
private fun speedrunDialogContent(
    elapsedSeconds: MutableState<Long>,
    errorCount: MutableState<Int>,
    newBest: MutableState<Boolean>
) {
    // The message resource is formatted with the elapsed seconds and the error count, in that
    // order, read through the getter wrappers.
    val message = stringResource(
        R.string.dialog_speedrun_message,
        getElapsedSeconds(elapsedSeconds),
        getErrorCount(errorCount)
    )
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = message, style = MaterialTheme.typography.bodyLarge)
        // The star row appears only when the passed flag reports a new best.
        if (getNewBest(newBest)) {
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(MathGreen.copy(alpha = 0.15f))
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = null,
                    tint = ActiveYellow
                )
                Text(
                    text = stringResource(R.string.dialog_speedrun_new_best),
                    color = MathGreen,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.dialog_speedrun_question),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
private fun speedrunRetryButton(
    feedback: HapticFeedback,
    preferences: SharedPreferences,
    speedrunActive: MutableState<Boolean>,
    errorCount: MutableState<Int>,
    roundCount: MutableState<Int>,
    startTime: MutableState<Long>,
) {
    // The click lambda is remembered per feedback and preferences pair, so the state holders it
    // writes are the ones captured when it was built. It clears the run flag, zeroes errors and
    // rounds, and stamps a new start time. It then saves that start time read back from the same
    // holder, so the stored value equals the one in memory.
    val onRetry = remember(feedback, preferences) {
        {
            feedback.performHapticFeedback(HapticFeedbackType.LongPress)
            setSpeedrunActive(speedrunActive, false)
            setErrorCount(errorCount, 0)
            setRoundCount(roundCount, 0)
            setStartTime(startTime, System.currentTimeMillis())
            preferences.edit()
                .putInt("speedrun_count", 0)
                .putInt("speedrun_errors", 0)
                .putLong("speedrun_start_time", getStartTime(startTime))
                .apply()
        }
    }
    Button(onClick = onRetry) { Text(stringResource(R.string.dialog_speedrun_retry)) }
}

@Composable
private fun speedrunDismissButton(
    feedback: HapticFeedback,
    state: MutableState<Boolean>,
) {
    // Performs a long-press haptic and clears the run flag; nothing is written to preferences.
    val onDismiss = remember(feedback) {
        {
            feedback.performHapticFeedback(HapticFeedbackType.LongPress)
            setSpeedrunActive(state, false)
        }
    }
    TextButton(onClick = onDismiss) { Text(stringResource(R.string.dismiss)) }
}

private fun openUrl(context: Context, url: String) {
    // Opens the address with an ACTION_VIEW intent. Any exception, such as no installed app being
    // able to handle it, is caught and dropped without feedback.
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: Exception) {
        // Failure to open the link is ignored
    }
}

private fun dismissDialog(visible: MutableState<Boolean>) {
    // Hides whichever dialog the passed flag controls, through the visibility setter.
    setDialogVisible(visible, false)
}

@Composable
fun aboutLinks(function: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        val col = MaterialTheme.colorScheme
        val txt = MaterialTheme.typography
        
        Text(
            text = stringResource(id = R.string.about_author),
            style = txt.bodyMedium,
            fontWeight = FontWeight.Medium
        )
        
        Spacer(modifier = Modifier.height(4.dp))
        
        // Ссылка на сайт разработчика (вторичный цвет)
        Text(
            text = stringResource(id = R.string.about_developer_site),
            style = txt.bodyMedium.copy(color = col.secondary),
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .clickable { function("https://developer-site.example") }
                .padding(vertical = 4.dp)
        )
        
        // Ссылка на сайт приложения (основной цвет)
        Text(
            text = stringResource(id = R.string.about_app_site),
            style = txt.bodyMedium.copy(color = col.primary),
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .clickable { function("https://app-site.example") }
                .padding(vertical = 4.dp)
        )
        
        Spacer(modifier = Modifier.height(6.dp))
        
        Text(
            text = stringResource(id = R.string.about_copyright),
            style = txt.labelSmall,
            color = col.onSurfaceVariant.copy(alpha = 0.7f)
        )
    }
}

/**
 * Button that hides the about dialog after a long-press haptic. Its label content is
 * aboutCloseText.
 */
@Composable
fun aboutCloseButton(feedback: HapticFeedback, state: MutableState<Boolean>) {
    // Passes false to setAboutDialogVisible, while the handler below passes true for the same
    // state.
    Button(
        onClick = {
            feedback.performHapticFeedback(HapticFeedbackType.LongPress)
            setAboutDialogVisible(state, false)
        },
        content = aboutCloseText
    )
}

/**
 * Inverts the current sound flag, writes it to the state and saves it under is_sound_enabled, the
 * key the screen reads at startup. Computing isEnabled once keeps the saved value equal to the new
 * state.
 */
fun toggleSoundClick(feedback: HapticFeedback, preferences: SharedPreferences, state: MutableState<Boolean>) {
    feedback.performHapticFeedback(HapticFeedbackType.LongPress)
    val isEnabled = !soundEnabledValue(state)
    setSoundEnabled(state, isEnabled)
    preferences.edit().putBoolean("is_sound_enabled", isEnabled).apply()
}

@Composable
fun soundToggleIcon(state: MutableState<Boolean>) {
    // The icon and its description both follow the current flag: when sound is on, it shows the
    // volume-up icon with a description offering to turn sound off.
    Icon(
        imageVector = if (soundEnabledValue(state)) Icons.Default.VolumeUp else Icons.Default.VolumeOff,
        contentDescription = if (soundEnabledValue(state)) "Выключить звук" else "Включить звук",
        tint = MaterialTheme.colorScheme.primary
    )
}

/**
 * Long-press haptic, then shows the about dialog through the passed flag.
 */
fun openAboutClick(feedback: HapticFeedback, state: MutableState<Boolean>) {
    feedback.performHapticFeedback(HapticFeedbackType.LongPress)
    setAboutDialogVisible(state, true)
}

fun resetSessionClick(
    feedback: HapticFeedback, preferences: SharedPreferences, speedrunCount: MutableState<Int>,
    speedrunErrors: MutableState<Int>, speedrunTotalMistakes: MutableState<Int>, sessionHits: MutableState<Int>,
    startTime: MutableState<Long>, lastFeedback: MutableState<String>, userInput: MutableState<String>,
    loggedFeedbackState: MutableState<FeedbackType>
) {
    // Zeroes or clears all eight holders passed in and saves the three run keys as 0. Other
    // preference keys, including the records, are left alone.
    feedback.performHapticFeedback(HapticFeedbackType.LongPress)
    
    // 1. Обнуляем локальный UI
    speedrunCount.value = 0
    speedrunErrors.value = 0
    speedrunTotalMistakes.value = 0
    sessionHits.value = 0
    startTime.value = 0L
    lastFeedback.value = ""
    userInput.value = ""
    loggedFeedbackState.value = FeedbackType.NONE
    
    // 2. Сохраняем обнулённые данные
    preferences.edit()
        .putInt("speedrun_count", 0)
        .putInt("speedrun_errors", 0)
        .putLong("speedrun_start_time", 0L)
        .apply()
}

@Composable
private fun ColumnScope.scoreCardContent(
    context: android.content.Context,
    score: MutableState<Int>, streakCount: MutableState<Int>, maxSessionStreak: MutableState<Int>
) {
    // Score, then the streak with a star, then the best streak. The score and streak strings come
    // from format resources with the values as arguments.
    Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = context.getString(R.string.solve_stats_score, score.value),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium
        )
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            Icon(imageVector = Icons.Default.Star, contentDescription = null, modifier = Modifier.size(13.dp), tint = ActiveYellow)
            Spacer(Modifier.width(3.dp))
            Text(
                text = context.getString(R.string.solve_stats_streak, streakCount.value),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall
            )
        }
        Text(
            text = "Рекорд серии: ${maxSessionStreak.value}",
            color = ActiveYellow,
            fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall
        )
    }
}

@Composable
private fun ColumnScope.progressCardContent(
    speedRunProgress: MutableState<Int>, speedRunTimer: MutableState<Long>,
    activeSpeedRunTime: MutableState<Long>, bestSpeedRunSeconds: MutableState<Int>
) {
    Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // Progress, timer and best run, each from a format resource. The best argument is a dash
        // when it is 0, otherwise a text such as "185 сек".
        Text(
            text = stringResource(R.string.speedrun_progress, speedRunProgress.value),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium
        )
        // Green while a speed run is active, dimmed otherwise
        Text(
            text = stringResource(R.string.speedrun_timer, speedRunTimer.value),
            color = if (activeSpeedRunTime.value > 0) MathGreen else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
            fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = stringResource(R.string.speedrun_best, if (bestSpeedRunSeconds.value == 0) "—" else "${bestSpeedRunSeconds.value} сек"),
            color = MaterialTheme.colorScheme.secondary,
            fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall
        )
    }
}

// Selects every operation and saves the selection
private fun selectAllOperationsClick(haptic: HapticFeedback, prefs: SharedPreferences, selectedOps: MutableState<Set<Operation>>) {
    // The saved names are taken from the state just written, so disk and state hold the same set.
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    selectedOps.value = Operation.values().toSet()
    prefs.edit().putStringSet("selected_ops", selectedOps.value.map { it.name }.toSet()).apply()
}

private fun selectAdditionOnlyClick(haptic: HapticFeedback, prefs: SharedPreferences, selectedOps: MutableState<Set<Operation>>) {
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    selectedOps.value = setOf(Operation.ADDITION)
    // This writes the same "selected_ops" key as selectAllOperationsClick and replaces any earlier
    // selection with the single name, rather than adding to it.
    prefs.edit().putStringSet("selected_ops", setOf(Operation.ADDITION.name)).apply()
}

@OptIn(ExperimentalFoundationApi::class)
private fun androidx.compose.foundation.lazy.LazyListScope.operationsRowContent(
    haptic: HapticFeedback, onOperationLongClick: (Operation) -> Unit,
    selectedOps: MutableState<Set<Operation>>
) {
    // Items by index over Operation declaration order. isSel is read from the state when the item
    // composes, and the tap handler uses that value to choose between removing and adding.
    val ops = Operation.values()
    items(count = ops.size) { idx ->
        val op = ops[idx]; val isSel = op in selectedOps.value
        Box(
            modifier = Modifier.padding(horizontal = 4.dp).clip(RoundedCornerShape(10.dp))
                .background(
                    if (isSel) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                    else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                )
                .combinedClickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        selectedOps.value = selectedOps.value.toMutableSet().apply {
                            // As in toggleOperation, the last selected operation is kept. This
                            // handler writes only the state, nothing to preferences. Because
                            // indication is null, no ripple is drawn, and a long press goes to
                            // onOperationLongClick.
                            if (isSel) { if (size > 1) remove(op) } else add(op)
                        }
                    },
                    onLongClick = { onOperationLongClick(op) }
                )
                .padding(horizontal = 10.dp, vertical = 5.dp)
        ) {
            Text(text = op.symbol, style = MaterialTheme.typography.headlineMedium, color = if (isSel) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Bold)
        }
    }
}

private fun difficultyClick(haptic: HapticFeedback, prefs: SharedPreferences, selectedDiff: MutableState<Difficulty>, diff: Difficulty) {
    // Long-press haptic, then sets the level and saves its name under selected_diff.
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    selectedDiff.value = diff
    prefs.edit().putString("selected_diff", diff.name).apply()
}

@Composable
fun AnimatedVisibilityScope.FeedbackStatusRow(feedbackType: MutableState<FeedbackType>, feedbackText: MutableState<String>) {
    // A check icon comes before the text only for SUCCESS. The text is green for SUCCESS, red for
    // ERROR and gray otherwise.
    val type = feedbackTypeValue(feedbackType)
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (type == FeedbackType.SUCCESS) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MathGreen
            )
            Spacer(modifier = Modifier.width(6.dp))
        }
        val currentText = feedbackTextValue(feedbackText)
        Text(
            text = currentText,
            modifier = Modifier.testTag("feedback_text"),
            color = when (type) {
                FeedbackType.SUCCESS -> MathGreen
                FeedbackType.ERROR -> MathRed
                else -> Color.Gray
            },
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

fun onKeyPress(isFinished: Boolean, onDone: () -> Unit, isLongPress: Boolean, feedback: HapticFeedback, digit: String, pin: MutableState<String>, blocked: MutableState<Boolean>, errorShown: MutableState<Boolean>, feedbackType: MutableState<FeedbackType>, feedbackText: MutableState<String>) {
    // A finished flag short-circuits everything else and only runs onDone.
    if (isFinished) {
        onDone()
        return
    }
    // A long press clears the whole entry, unblocks input and hides the error marker. Feedback is
    // cleared only when it shows an error, so a success message stays.
    if (isLongPress) {
        // Feedback de borrado
        feedback.performHapticFeedback(HapticFeedbackType.LongPress)
        setPin(pin, "")
        setBlocked(blocked, false)
        setErrorShown(errorShown, false)
        if (feedbackTypeValue(feedbackType) == FeedbackType.ERROR) {
            setFeedbackType(feedbackType, FeedbackType.NONE)
            setFeedbackText(feedbackText, "")
        }
        return
    }
    // A digit is accepted while the entry is under six characters and not blocked. A lone "0" is
    // replaced rather than extended: "0" then 5 gives "5", while "10" then 5 gives "105". An error
    // message clears as soon as a digit is accepted.
    if (pinValue(pin).length < 6 && !blockedValue(blocked)) {
        setPin(pin, if (pinValue(pin) == "0") digit else pinValue(pin) + digit)
        if (feedbackTypeValue(feedbackType) == FeedbackType.ERROR) {
            setFeedbackType(feedbackType, FeedbackType.NONE)
            setFeedbackText(feedbackText, "")
        }
    }
}

@Composable
fun KeyButton(
    text: String, 
    onClick: () -> Unit, 
    modifier: Modifier = Modifier, 
    containerColor: Color = MaterialTheme.colorScheme.surface,
    contentColor: Color = MaterialTheme.colorScheme.onSurface
) {
    // Every press performs a haptic and plays the view's click sound before calling onClick. This
    // click sound does not depend on the sound toggle, which gates only the AudioManager effects
    // in submitAnswer. On the keypad the caller adds its own haptic, so each accepted press
    // triggers two.
    val feedback = LocalHapticFeedback.current
    val view = LocalView.current
    // Height is fixed at 52 dp with 2 dp of padding inside, leaving a 48 dp visible key. Width
    // comes from the caller's modifier, such as weight(1f) on the keypad.
    val actualModifier = modifier
        .height(52.dp) 
        .padding(2.dp)
    Surface(
        modifier = actualModifier,
        shape = RoundedCornerShape(14.dp),
        color = containerColor,
        contentColor = contentColor,
        tonalElevation = 6.dp,
        shadowElevation = 3.dp,
        onClick = {
            feedback.performHapticFeedback(HapticFeedbackType.LongPress)
            try { view.playSoundEffect(SoundEffectConstants.CLICK) } catch (e: Exception) {}
            onClick()
        }
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = text, 
                style = MaterialTheme.typography.titleLarge.copy(
                    fontWeight = FontWeight.ExtraBold, 
                    fontSize = 22.sp
                ),
                textAlign = TextAlign.Center
            )
        }
    }
}
