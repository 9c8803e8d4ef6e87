package com.example

import android.view.SoundEffectConstants
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.MathGreen
import com.example.ui.theme.MathRed

@Composable
fun AnimatedVisibilityScope.FeedbackStatusRow(feedbackType: MutableState<FeedbackType>, feedbackText: MutableState<String>) {
    val type = feedbackTypeValue(feedbackType)
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The check icon and its spacer appear only on success, which shifts the centered text to
        // the right.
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
                // NONE and any other type fall through to gray.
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
    // After finishing, every key, long press included, just calls onDone and leaves the pin and
    // feedback untouched.
    if (isFinished) {
        onDone()
        return
    }
    if (isLongPress) {
        // Feedback de borrado
        feedback.performHapticFeedback(HapticFeedbackType.LongPress)
        setPin(pin, "")
        setBlocked(blocked, false)
        setErrorShown(errorShown, false)
        // Only error feedback is cleared here; a success or neutral message stays visible after
        // clearing the pin.
        if (feedbackTypeValue(feedbackType) == FeedbackType.ERROR) {
            setFeedbackType(feedbackType, FeedbackType.NONE)
            setFeedbackText(feedbackText, "")
        }
        return
    }
    // Input is ignored once the pin has 6 characters or while blocked; only a long press clears
    // the block.
    if (pinValue(pin).length < 6 && !blockedValue(blocked)) {
        // A pin of exactly "0" is replaced rather than extended, so "0" then "5" gives "5", while
        // "12" then "5" gives "125".
        setPin(pin, if (pinValue(pin) == "0") digit else pinValue(pin) + digit)
        // Typing a digit dismisses an error message right away, so it never sits over a fresh
        // attempt.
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
    val feedback = LocalHapticFeedback.current
    val view = LocalView.current
    // Height is applied before padding, so the 52dp includes the 2dp inset and the visible key is
    // 48dp tall.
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
