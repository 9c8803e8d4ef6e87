/*
 * Holds fixed colors in 0xAARRGGBB form, each with full alpha: a light set and a dark set that
 * Theme.kt maps into its fixed color schemes, plus four colors those schemes do not use.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// 1. Ice Blue (Light Theme)
val IceBluePrimary = Color(0xFF006399)
val IceBlueSecondary = Color(0xFF51606F)
val IceBlueTertiary = Color(0xFF6A577B)
val IceBlueBackground = Color(0xFFF7F9FF)
val IceBlueSurface = Color(0xFFEBF1F9)

// 2. Space Compass (Dark Theme)
val NeonTealPrimary = Color(0xFF4FD8EB)
val SpaceBlueSecondary = Color(0xFF86C1D4)
val DeepIndigoTertiary = Color(0xFFD4B3E8)
val SpaceBlackBackground = Color(0xFF0F141C)
val SpaceNavySurface = Color(0xFF1E2633)

// 3. Math Colors
val MathGreen = Color(0xFF2ECC71)
val MathRed = Color(0xFFE74C3C)
val ActiveYellow = Color(0xFFF1C40F)
val MathOrange = Color(0xFFE67E22)
