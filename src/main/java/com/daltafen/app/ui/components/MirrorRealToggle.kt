/*
 * Draws a two-option pill switch that shows which of two modes is active and reports taps to the
 * caller. The caller owns the state: the composable only reads isMirrorMode and calls onToggle, so
 * it flips only when the caller passes the new value back. Two animated values, a color and a
 * thumb offset, both come from that flag and move a tinted thumb behind a fixed row of two
 * equal-width labels.
 */
package com.daltafen.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.daltafen.app.ui.theme.accentCyan
import com.daltafen.app.ui.theme.accentPurple
import com.daltafen.app.ui.theme.glassBorder
import com.daltafen.app.ui.theme.surfaceGlass

@Composable
fun MirrorRealToggle(
    isMirrorMode: Boolean, // True = Mirror (left), False = Real (right)
    onToggle: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Thumb width and the right-hand offset both come from this value, so with 160.dp each half is
    // 80.dp and the thumb lines up with either label.
    val totalWidth = 160.dp
    val height = 36.dp
    val thumbWidth = totalWidth / 2
    // Fifty percent corners on a 36.dp-high shape give fully rounded ends, and the same shape is
    // shared by the pill and the thumb.
    val cornerShape = RoundedCornerShape(50)

    // Animates between the two accents when the flag changes, and the thumb draws it at 25% alpha
    // for its fill and 70% for its border.
    val accentColor by animateColorAsState(
        targetValue = if (isMirrorMode) accentCyan else accentPurple,
        label = "toggle_color"
    )
    
    // Offset for the selection indicator
    // If Mirror, slide left (0.dp). If Real, slide right (80.dp).
    val indicatorOffset by animateDpAsState(
        targetValue = if (isMirrorMode) 0.dp else (totalWidth / 2),
        animationSpec = spring(stiffness = Spring.StiffnessMedium),
        label = "thumb_offset"
    )

    // Remembered so the same source survives recomposition, and with indication set to null no
    // ripple is drawn on tap.
    val interactionSource = remember { MutableInteractionSource() }

    // Box stacks its children in order, so the thumb is drawn first and the labels sit on top. A
    // tap on either half calls onToggle.
    Box(
        modifier = modifier
            .width(totalWidth)
            .height(height)
            .clip(cornerShape)
            .background(surfaceGlass)
            .border(1.dp, glassBorder, cornerShape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onToggle // Simply toggle on click
            )
    ) {
        // Sliding Indicator
        Box(
            modifier = Modifier
                .offset(x = indicatorOffset)
                .width(thumbWidth)
                .fillMaxHeight()
                .clip(cornerShape)
                .background(accentColor.copy(alpha = 0.25f))
                .border(1.dp, accentColor.copy(alpha = 0.7f), cornerShape)
        )

        // Text Labels
        Row(modifier = Modifier.width(totalWidth).fillMaxHeight(), verticalAlignment = Alignment.CenterVertically) {
            // Left: MIRROR
            Box(modifier = Modifier.width(thumbWidth).fillMaxHeight(), contentAlignment = Alignment.Center) {
                // Uses the fixed accentCyan rather than the animated accentColor, so the label
                // color switches at once while the thumb fades.
                Text(
                    text = "MIRROR",
                    color = if(isMirrorMode) accentCyan else Color.White.copy(alpha=0.5f),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            
            // Right: REAL
            Box(modifier = Modifier.width(thumbWidth).fillMaxHeight(), contentAlignment = Alignment.Center) {
                // The REAL label also uses a fixed accent, so it switches at once, as the MIRROR
                // label does.
                Text(
                    text = "REAL",
                    color = if(!isMirrorMode) accentPurple else Color.White.copy(alpha=0.5f),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
