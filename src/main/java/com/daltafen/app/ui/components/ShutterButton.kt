/*
 * Draws the photo shutter: a tappable white ring around a white disc, labelled Take photo for
 * screen readers and the tests.
 */
package com.daltafen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Modifier order makes the gap. border draws on the full size, then padding shrinks what follows,
 * so at 72.dp the disc is 58.dp wide inside a 3.dp ring.
 */
@Composable
fun ShutterButton(onClick: () -> Unit, size: Dp) {
    // A white disc inside a white ring, the whole circle tappable.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .clickable(onClick = onClick)
            .semantics { contentDescription = "Take photo" }
            .border(3.dp, Color.White, CircleShape)
            .padding(7.dp)
            .background(Color.White, CircleShape)
    )
}
