package com.example

import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Each link hands its fixed address to function. Padding comes after clickable, so the vertical
 * padding counts as part of the touch area.
 */
@Composable
fun myBrainLiveScreenLambda105(function: (String) -> Unit) {
    // Items are 10.dp apart, and the Spacers add 4.dp and 6.dp on top of that gap.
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

@Composable
fun myBrainLiveScreenLambda99(feedback: HapticFeedback, state: MutableState<Boolean>) {
    // Passes false to myBrainLiveScreenLambda41, while the handler below passes true for the same
    // state.
    Button(
        onClick = {
            feedback.performHapticFeedback(HapticFeedbackType.LongPress)
            myBrainLiveScreenLambda41(state, false)
        },
        content = { myBrainLiveScreenLambda89() }
    )
}

fun myBrainLiveScreenLambda153Lambda139Lambda114Lambda113Lambda107Lambda106(feedback: HapticFeedback, preferences: SharedPreferences, state: MutableState<Boolean>) {
    feedback.performHapticFeedback(HapticFeedbackType.LongPress)
    // The new value is the negation of the current one, so each call flips the setting. UI state
    // is updated first, then the value is stored under "is_sound_enabled".
    val isEnabled = !myBrainLiveScreenLambda52(state)
    myBrainLiveScreenLambda53(state, isEnabled)
    preferences.edit().putBoolean("is_sound_enabled", isEnabled).apply()
}

@Composable
fun myBrainLiveScreenLambda153Lambda139Lambda114Lambda113Lambda108(state: MutableState<Boolean>) {
    // The icon and its description read the same state, so they change together. The description
    // names what a tap will do, the opposite of the current setting.
    Icon(
        imageVector = if (myBrainLiveScreenLambda52(state)) Icons.Default.VolumeUp else Icons.Default.VolumeOff,
        contentDescription = if (myBrainLiveScreenLambda52(state)) "Выключить звук" else "Включить звук",
        tint = MaterialTheme.colorScheme.primary
    )
}

fun myBrainLiveScreenLambda153Lambda139Lambda114Lambda113Lambda110Lambda109(feedback: HapticFeedback, state: MutableState<Boolean>) {
    feedback.performHapticFeedback(HapticFeedbackType.LongPress)
    myBrainLiveScreenLambda41(state, true)
}

/**
 * Resets every speedrun and feedback value held in memory, then saves zeros only for count, errors
 * and start time. speedrunTotalMistakes and sessionHits are cleared here but not written to
 * preferences.
 */
fun myBrainLiveScreenLambda153Lambda139Lambda114Lambda113Lambda112Lambda111(
    feedback: HapticFeedback, preferences: SharedPreferences, speedrunCount: MutableState<Int>,
    speedrunErrors: MutableState<Int>, speedrunTotalMistakes: MutableState<Int>, sessionHits: MutableState<Int>,
    startTime: MutableState<Long>, lastFeedback: MutableState<String>, lastVibrationTarget: MutableState<String>,
    loggedFeedbackState: MutableState<FeedbackType>
) {
    feedback.performHapticFeedback(HapticFeedbackType.LongPress)
    
    // 1. Обнуляем локальный UI
    speedrunCount.value = 0
    speedrunErrors.value = 0
    speedrunTotalMistakes.value = 0
    sessionHits.value = 0
    startTime.value = 0L
    lastFeedback.value = ""
    lastVibrationTarget.value = ""
    loggedFeedbackState.value = FeedbackType.NONE
    
    // 2. Сохраняем обнулённые данные
    preferences.edit()
        .putInt("speedrun_count", 0)
        .putInt("speedrun_errors", 0)
        .putLong("speedrun_start_time", 0L)
        .apply()
}
