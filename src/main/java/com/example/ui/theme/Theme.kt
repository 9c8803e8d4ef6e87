/*
 * Builds the app's Material 3 theme: MyApplicationTheme picks one color scheme and hands it, with
 * Typography, to MaterialTheme around the given content. Colors from the device wallpaper are
 * chosen first when allowed and supported. Otherwise darkTheme picks one of two fixed schemes
 * built from Color.kt.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Roles not passed here keep darkColorScheme's defaults. Text on primary and secondary reuses the
 * near-black background color over the light teal and blue.
 */
private val DarkColorScheme = darkColorScheme(
    primary = NeonTealPrimary,
    secondary = SpaceBlueSecondary,
    tertiary = DeepIndigoTertiary,
    background = SpaceBlackBackground,
    surface = SpaceNavySurface,
    onPrimary = SpaceBlackBackground,
    onSecondary = SpaceBlackBackground,
    onBackground = Color(0xFFE3E2E6),
    onSurface = Color(0xFFE3E2E6)
)

private val LightColorScheme = lightColorScheme(
    primary = IceBluePrimary,
    secondary = IceBlueSecondary,
    tertiary = IceBlueTertiary,
    background = IceBlueBackground,
    surface = IceBlueSurface,
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color(0xFF191C1E),
    onSurface = Color(0xFF191C1E)
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // The dynamic branch is checked first, so darkTheme picks between the fixed schemes only when
    // dynamicColor is false or the device is below Android 12 (API 31, VERSION_CODES.S).
    val colorScheme: ColorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
