/*
 * Composes MyApplicationTheme four times, light and dark with dynamic colour on and off, and
 * captures each MaterialTheme.colorScheme. It then checks that the dynamic primaries come from the
 * activity's system palette and that the fixed ones are IceBluePrimary and NeonTealPrimary.
 */
package com.example

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.example.ui.theme.IceBluePrimary
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.theme.NeonTealPrimary
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class ThemeTest : ScreenTest() {
    @Test
    fun sdk35TakesTheSystemPaletteUnlessDynamicColourIsOff() {
        val context = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val schemes = mutableMapOf<String, ColorScheme>()
        rule.setContent {
            // The activity is provided as LocalContext so that the theme and the palette lambda
            // below read their colours from the same resources.
            CompositionLocalProvider(LocalContext provides context) {
                MyApplicationTheme(darkTheme = false) { schemes["light"] = MaterialTheme.colorScheme }
                MyApplicationTheme(darkTheme = true) { schemes["dark"] = MaterialTheme.colorScheme }
                MyApplicationTheme(darkTheme = false, dynamicColor = false) { schemes["fixedLight"] = MaterialTheme.colorScheme }
                MyApplicationTheme(darkTheme = true, dynamicColor = false) { schemes["fixedDark"] = MaterialTheme.colorScheme }
            }
        }
        // Lets composition finish so the map holds all four schemes before the !! lookups.
        rule.waitForIdle()
        val palette = { id: Int -> Color(context.getColor(id)) }
        // Tone 600 for light and tone 200 for dark are the primary tones of the dynamic schemes.
        assertEquals(palette(android.R.color.system_accent1_600), schemes["light"]!!.primary)
        assertEquals(palette(android.R.color.system_accent1_200), schemes["dark"]!!.primary)
        assertEquals(IceBluePrimary, schemes["fixedLight"]!!.primary)
        assertEquals(NeonTealPrimary, schemes["fixedDark"]!!.primary)
    }
}
