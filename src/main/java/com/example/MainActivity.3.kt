package com.example

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.activeYellow
import com.example.ui.theme.mathGreen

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
    // The arguments fill the resource's placeholders in order: elapsed seconds first, then error
    // count.
    val message = stringResource(
        R.string.dialog_speedrun_message,
        getElapsedSeconds(elapsedSeconds),
        getErrorCount(errorCount)
    )
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = message, style = MaterialTheme.typography.bodyLarge)
        if (getNewBest(newBest)) {
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(mathGreen.copy(alpha = 0.15f))
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = null,
                    tint = activeYellow
                )
                Text(
                    text = stringResource(R.string.dialog_speedrun_new_best),
                    color = mathGreen,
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
    // Only feedback and preferences key this lambda, so callers must pass the same state holders
    // on every recomposition, or the lambda keeps writing to the old ones.
    val onRetry = remember(feedback, preferences) {
        {
            feedback.performHapticFeedback(HapticFeedbackType.LongPress)
            // Retry also clears the active flag, as dismiss does.
            setSpeedrunActive(speedrunActive, false)
            setErrorCount(errorCount, 0)
            setRoundCount(roundCount, 0)
            // The start time is set first and then read back for the stored copy, so memory and
            // preferences hold the same timestamp.
            setStartTime(startTime, System.currentTimeMillis())
            // Count and errors are stored as 0 to match the in-memory reset. apply() writes in the
            // background, so a read right after may not see these values yet.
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
    val onDismiss = remember(feedback) {
        {
            feedback.performHapticFeedback(HapticFeedbackType.LongPress)
            setSpeedrunActive(state, false)
        }
    }
    TextButton(onClick = onDismiss) { Text(stringResource(R.string.dismiss)) }
}

private fun openUrl(context: Context, url: String) {
    // startActivity throws when no installed app handles the URI. That failure is swallowed, so
    // the user gets no sign the link did not open.
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: Exception) {
        // Failure to open the link is ignored
    }
}

/**
 * Only hides the dialog; speedrun state and stored values stay as they are.
 */
private fun dismissDialog(visible: MutableState<Boolean>) {
    setDialogVisible(visible, false)
}
