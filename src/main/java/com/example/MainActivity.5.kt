package com.example

import android.content.SharedPreferences
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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

@Composable
private fun ColumnScope.scoreCardContent(
    context: android.content.Context,
    score: MutableState<Int>, streakCount: MutableState<Int>, maxSessionStreak: MutableState<Int>
) {
    Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = context.getString(R.string.solve_stats_score, score.value),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium
        )
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            // The icon is decorative, with no content description, because the streak text beside
            // it carries the value.
            Icon(imageVector = Icons.Default.Star, contentDescription = null, modifier = Modifier.size(13.dp), tint = activeYellow)
            Spacer(Modifier.width(3.dp))
            Text(
                text = context.getString(R.string.solve_stats_streak, streakCount.value),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall
            )
        }
        Text(
            text = "Рекорд серии: ${maxSessionStreak.value}",
            color = activeYellow,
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
        Text(
            text = stringResource(R.string.speedrun_progress, speedRunProgress.value),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium
        )
        // Green while a speed run is active, dimmed otherwise
        Text(
            text = stringResource(R.string.speedrun_timer, speedRunTimer.value),
            color = if (activeSpeedRunTime.value > 0) mathGreen else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
            fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.bodyMedium
        )
        // A best time of 0 means none is recorded yet and shows a dash. Any positive value is
        // shown in seconds.
        Text(
            text = stringResource(R.string.speedrun_best, if (bestSpeedRunSeconds.value == 0) "—" else "${bestSpeedRunSeconds.value} сек"),
            color = MaterialTheme.colorScheme.secondary,
            fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall
        )
    }
}

// Selects every operation and saves the selection
private fun clearOperationsClick(haptic: HapticFeedback, prefs: SharedPreferences, selectedOps: MutableState<Set<Operation>>) {
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    selectedOps.value = Operation.values().toSet()
    // Operations are saved by enum name under "selected_ops", so renaming a constant changes the
    // stored strings. A mutable copy is not kept: map and toSet build a new set for the editor.
    prefs.edit().putStringSet("selected_ops", selectedOps.value.map { it.name }.toSet()).apply()
}

/**
 * This replaces the whole selection with addition and saves it as a one-element set.
 */
private fun selectAdditionOnlyClick(haptic: HapticFeedback, prefs: SharedPreferences, selectedOps: MutableState<Set<Operation>>) {
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    selectedOps.value = setOf(Operation.ADDITION)
    // This writes the same "selected_ops" key as clearOperationsClick and replaces any earlier
    // selection with the single name, rather than adding to it.
    prefs.edit().putStringSet("selected_ops", setOf(Operation.ADDITION.name)).apply()
}

@OptIn(ExperimentalFoundationApi::class)
private fun androidx.compose.foundation.lazy.LazyListScope.operationsRowContent(
    haptic: HapticFeedback, onOperationLongClick: (Operation) -> Unit,
    selectedOps: MutableState<Set<Operation>>
) {
    val ops = Operation.values()
    // Chips are built by index over values(), so their left-to-right order follows the enum
    // declaration order.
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
                            // Deselecting is ignored when the operation is the only one selected,
                            // so the set never becomes empty through this toggle. Selecting always
                            // adds.
                            if (isSel) { if (size > 1) remove(op) } else add(op)
                        }
                    },
                    onLongClick = { onOperationLongClick(op) }
                )
                .padding(horizontal = 10.dp, vertical = 5.dp)
        ) {
            Text(text = op.getSymbol(), style = MaterialTheme.typography.headlineMedium, color = if (isSel) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Bold)
        }
    }
}

private fun difficultyClick(haptic: HapticFeedback, prefs: SharedPreferences, selectedDiff: MutableState<Difficulty>, diff: Difficulty) {
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    selectedDiff.value = diff
    // The difficulty is saved by enum name under "selected_diff". apply() writes to disk
    // asynchronously, while the in-memory state changes at once.
    prefs.edit().putString("selected_diff", diff.name).apply()
}
