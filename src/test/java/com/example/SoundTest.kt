/*
 * Records, through a Robolectric shadow, which sound effects the app asks AudioManager to play. It
 * checks for one effect per answer while sound is on, then that the toggle changes its icon and
 * stores the off state. Last, it checks that no more effects play after a restart.
 */
package com.example

import android.media.AudioManager
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioManager

@Implements(AudioManager::class)
class RecordingAudioManager : ShadowAudioManager() {
    @Implementation
    fun playSoundEffect(effectType: Int) {
        played += effectType
    }

    companion object {
        /**
         * Shared across instances and tests, so the test clears it before starting.
         */
        val played = mutableListOf<Int>()
    }
}

@Config(shadows = [RecordingAudioManager::class])
class SoundTest : ScreenTest() {
    @Test
    fun answersPlayTheirEffectOnlyWhileTheToggleIsOnAndItsStateIsKept() {
        RecordingAudioManager.played.clear()
        start()
        answerRight()
        answerWrong()
        assertEquals(listOf(AudioManager.FX_KEY_CLICK, AudioManager.FX_KEYPRESS_INVALID), RecordingAudioManager.played)

        val icon = rule.onNodeWithTag("btn_toggle_sound").captureToImage().toPixelMap()
        rule.onNodeWithTag("btn_toggle_sound").performClick()
        // The icon's pixels before and after the click must differ.
        assertNotEquals(icon.buffer.toList(), rule.onNodeWithTag("btn_toggle_sound").captureToImage().toPixelMap().buffer.toList())
        assertFalse(prefs.getBoolean("is_sound_enabled", true))

        start()
        answerRight()
        answerWrong()
        // Still two, because the restarted screen reads the stored off state and plays nothing.
        assertEquals(2, RecordingAudioManager.played.size)
    }
}
