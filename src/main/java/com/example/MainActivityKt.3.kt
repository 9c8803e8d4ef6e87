package com.example

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.ui.theme.MyApplicationTheme

// Shakes the element horizontally with shrinking offsets whenever trigger is true.
@Composable
fun Modifier.shakeModifier(trigger: Boolean): Modifier {
    val translationX = remember { Animatable(0f) }
    // Keyed on trigger, so the shake starts only when trigger changes to true; staying true does
    // not repeat it.
    LaunchedEffect(trigger) {
        if (trigger) {
            // Nine 40 ms steps take about 360 ms and end at 0, returning the element home.
            val keyframes = listOf(-16f, 16f, -12f, 12f, -8f, 8f, -4f, 4f, 0f)
            keyframes.forEach { target ->
                translationX.animateTo(target, tween(durationMillis = 40, easing = LinearEasing))
            }
        }
    }
    // Offsets are read as dp.
    return this.offset(x = translationX.value.dp)
}

@Preview(showBackground = true)
@Composable
fun MyBrainLiveScreenPreview() {
    MyApplicationTheme {
        MyBrainLiveScreen()
    }
}
