/*
 * Draws the pill shown while recording: a red dot beside the elapsed time, on translucent white
 * with a faint border. It only formats the seconds it is given; the counting happens in the
 * caller.
 */
package com.daltafen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.daltafen.app.ui.theme.glassBorder
import com.daltafen.app.ui.theme.recordRed
import com.daltafen.app.ui.theme.surfaceGlass

/**
 * Minutes are not wrapped into hours, so 3725 seconds shows as 62:05.
 */
@Composable
fun RecordingIndicator(seconds: Int) {
    // A corner size of 50 percent rounds the short sides fully, giving a pill at any width.
    val shape = RoundedCornerShape(50)
    // padding comes after background and border, so it insets only the content and the pill's
    // colour reaches its edges.
    Row(
        modifier = Modifier
            .height(36.dp)
            .background(surfaceGlass, shape)
            .border(1.dp, glassBorder, shape)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(8.dp).background(recordRed, CircleShape))
        Spacer(Modifier.width(8.dp))
        // Elapsed time as m:ss, so 65 seconds reads 1:05.
        Text("%d:%02d".format(seconds / 60, seconds % 60), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}
