/*
 * Draws a circular record toggle whose inner mark and spoken label follow isRecording; a tap
 * anywhere in the circle calls onToggle, and the caller decides the new state.
 */
package com.daltafen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.daltafen.app.ui.theme.recordRed

/**
 * The inner mark scales with size: at 80.dp the idle dot is 56.dp wide and the recording square is
 * 32.dp.
 */
@Composable
fun RecordButton(isRecording: Boolean, onToggle: () -> Unit, size: Dp) {
    // clip comes before clickable so the press ripple stays inside the circle. The label switches
    // between Record video and Stop recording, which screen readers and the tests look up.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .clickable(onClick = onToggle)
            .semantics { contentDescription = if (isRecording) "Stop recording" else "Record video" }
            .border(3.dp, Color.White, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // A red dot starts a recording; while one runs, a smaller red square stops it.
        Box(
            Modifier
                .size(if (isRecording) size * 0.4f else size * 0.7f)
                .background(recordRed, if (isRecording) RoundedCornerShape(4.dp) else CircleShape)
        )
    }
}
