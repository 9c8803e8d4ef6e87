package com.example

import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.MathGreen
import com.example.ui.theme.MathRed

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
        // The question is drawn in green only while isFirstTaskState is true.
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
        // Clip comes before background so the tint follows the rounded corners. Padding comes
        // after background, so the tinted area also covers the padding.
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
                // An empty answer shows a faded "?" instead. The two texts use different test tags
                // so tests can tell the placeholder from a typed answer.
                if (userAnswerState.value.isEmpty()) {
                    Text(
                        text = "?",
                        modifier = Modifier.testTag("placeholder_text"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.Bold)
                    )
                } else {
                    // The answer turns green on SUCCESS and red on ERROR. Any other feedback value
                    // keeps the primary color.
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
        // The fixed 24dp height reserves room for the feedback line, so the card keeps its size
        // while the text animates in and out.
        Column(
            modifier = Modifier
                .height(24.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Visibility depends only on the feedback text being non-empty, not on feedbackState.
            // Clearing the text hides the line even when the state still holds SUCCESS or ERROR.
            AnimatedVisibility(
                visible = feedbackTextState.value.isNotEmpty(),
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically()
            ) {
                answerFeedbackContent(feedbackState, feedbackTextState)
            }
        }
    }
}
