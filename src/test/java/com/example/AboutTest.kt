/*
 * Drives the about dialog through the shared ScreenTest harness. It opens the dialog and checks
 * the version and package lines. It then copies the device info and checks both the clipboard and
 * the toast, follows both site buttons, and closes the dialog. Each site click is checked through
 * openedUrl.
 */
package com.example

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AboutTest : ScreenTest() {
    /**
     * Pops the next activity start Robolectric recorded, so call it once per click. It expects a
     * view intent and returns the intent's data as a string.
     */
    private fun openedUrl(): String {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString!!
    }

    @Test
    fun infoShowsTheAppCopiesTheDeviceAndOpensTheSites() {
        start()
        rule.onNodeWithTag("btn_about_app").performClick()
        rule.onNodeWithText("Версия: 1.0 (Код: 1)", substring = true).assertExists()
        rule.onNodeWithText("Пакет: com.example.mybrainlive", substring = true).assertExists()

        rule.onNodeWithText("Скопировать инфо об устройстве").performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the start of the clip is checked, so the device lines after the package line may
        // vary.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.startsWith("App Version: 1.0 (Code: 1)\nPackage: com.example.mybrainlive"))
        assertEquals("Скопировано в буфер обмена!", ShadowToast.getTextOfLatestToast())

        rule.onNodeWithText("🌐 Сайт разработчика").performClick()
        assertEquals("https://developer-site.example", openedUrl())
        rule.onNodeWithText("📱 Сайт приложения").performClick()
        assertEquals("https://app-site.example", openedUrl())

        rule.onNodeWithText("Понятно, закрыть").performClick()
        rule.onNodeWithText("Скопировать инфо об устройстве").assertDoesNotExist()
    }
}
