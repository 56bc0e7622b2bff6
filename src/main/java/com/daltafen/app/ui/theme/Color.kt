/*
 * Shared UI colours; the two glass tones are plain white at 25 and 12 percent opacity.
 */
package com.daltafen.app.ui.theme

import androidx.compose.ui.graphics.Color

val accentCyan = Color(0xFF00E5FF)
val accentPurple = Color(0xFFB388FF)
val glassBorder = Color.White.copy(alpha = 0.25f)
val surfaceGlass = Color.White.copy(alpha = 0.12f)
val recordRed = Color(0xFFFF3B30)
