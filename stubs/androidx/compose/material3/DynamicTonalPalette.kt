// Stand-in for Material 3's Android-only dynamic colour schemes (not in the desktop jars): builds the
// scheme from the system palette colours (system_accent1/2/3, system_neutral1/2) in the context's
// resources, each role taking the palette tone that Material 3 gives it.
package androidx.compose.material3

import android.R.color as palette
import android.content.Context
import androidx.compose.ui.graphics.Color

private fun Context.tone(id: Int) = Color(getColor(id))

/**
 * Roles not passed here, outlineVariant among them, keep lightColorScheme's fixed baseline colours
 * in this stub, whereas Material 3 derives them from the system palette too.
 */
fun dynamicLightColorScheme(context: Context): ColorScheme = with(context) {
    lightColorScheme(
        primary = tone(palette.system_accent1_600),
        onPrimary = tone(palette.system_accent1_0),
        primaryContainer = tone(palette.system_accent1_100),
        onPrimaryContainer = tone(palette.system_accent1_900),
        inversePrimary = tone(palette.system_accent1_200),
        secondary = tone(palette.system_accent2_600),
        onSecondary = tone(palette.system_accent2_0),
        secondaryContainer = tone(palette.system_accent2_100),
        onSecondaryContainer = tone(palette.system_accent2_900),
        tertiary = tone(palette.system_accent3_600),
        onTertiary = tone(palette.system_accent3_0),
        tertiaryContainer = tone(palette.system_accent3_100),
        onTertiaryContainer = tone(palette.system_accent3_900),
        background = tone(palette.system_neutral1_10),
        onBackground = tone(palette.system_neutral1_900),
        surface = tone(palette.system_neutral1_10),
        onSurface = tone(palette.system_neutral1_900),
        surfaceVariant = tone(palette.system_neutral2_100),
        onSurfaceVariant = tone(palette.system_neutral2_700),
        inverseSurface = tone(palette.system_neutral1_800),
        inverseOnSurface = tone(palette.system_neutral1_50),
        outline = tone(palette.system_neutral2_500),
    )
}

/**
 * Likewise, roles not passed here, such as outlineVariant, keep darkColorScheme's baseline colours
 * in this stub, unlike Material 3.
 */
fun dynamicDarkColorScheme(context: Context): ColorScheme = with(context) {
    darkColorScheme(
        primary = tone(palette.system_accent1_200),
        onPrimary = tone(palette.system_accent1_800),
        primaryContainer = tone(palette.system_accent1_700),
        onPrimaryContainer = tone(palette.system_accent1_100),
        inversePrimary = tone(palette.system_accent1_600),
        secondary = tone(palette.system_accent2_200),
        onSecondary = tone(palette.system_accent2_800),
        secondaryContainer = tone(palette.system_accent2_700),
        onSecondaryContainer = tone(palette.system_accent2_100),
        tertiary = tone(palette.system_accent3_200),
        onTertiary = tone(palette.system_accent3_800),
        tertiaryContainer = tone(palette.system_accent3_700),
        onTertiaryContainer = tone(palette.system_accent3_100),
        background = tone(palette.system_neutral1_900),
        onBackground = tone(palette.system_neutral1_100),
        surface = tone(palette.system_neutral1_900),
        onSurface = tone(palette.system_neutral1_100),
        surfaceVariant = tone(palette.system_neutral2_700),
        onSurfaceVariant = tone(palette.system_neutral2_200),
        inverseSurface = tone(palette.system_neutral1_100),
        inverseOnSurface = tone(palette.system_neutral1_800),
        outline = tone(palette.system_neutral2_400),
    )
}
