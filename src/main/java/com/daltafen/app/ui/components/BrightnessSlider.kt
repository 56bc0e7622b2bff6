/*
 * A vertical slider draws a brightness level as a filled track with a thumb and turns touches on
 * the track into new values between 0.01 and 1. The track box stores its measured height when laid
 * out. The pointer handler reads that height to convert a touch's vertical position, with the top
 * meaning full brightness. The caller owns the value: the slider only calls onBrightnessChange and
 * redraws when a new brightness is passed back in.
 */
package com.daltafen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LightMode
import androidx.compose.material.icons.rounded.NightlightRound
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import com.daltafen.app.ui.theme.accentCyan
import com.daltafen.app.ui.theme.glassBorder
import com.daltafen.app.ui.theme.surfaceGlass

@Composable
fun BrightnessSlider(
    brightness: Float,
    onBrightnessChange: (Float) -> Unit,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(20.dp)
    // Holds the track box's height in pixels. It stays 0 until the first layout, and the handler
    // skips updates while it is 0 so it never divides by zero.
    val containerHeight = remember { mutableFloatStateOf(0f) }

    // Keyed on onBrightnessChange, so a new callback produces a new handler object.
    val onPointerEvent = remember(onBrightnessChange) {
        PointerInputEventHandler {
            awaitEachGesture {
                // Passing requireUnconsumed = false lets a press start a drag even if another
                // handler has already consumed the down event.
                val down = awaitFirstDown(requireUnconsumed = false)
                if (containerHeight.floatValue > 0f) {
                    // Pointer y grows downward, so the fraction is inverted: with a height of
                    // 200px, a touch at y = 50 gives 1 - 0.25 = 0.75. The clamp maps touches
                    // outside the box to the ends, and the 0.01 floor keeps the level above zero.
                    val value = 1f - (down.position.y / containerHeight.floatValue)
                    onBrightnessChange(value.coerceIn(0.01f, 1f))
                }
                val pointerId = down.id
                while (true) {
                    val event = awaitPointerEvent()
                    // Only the pointer that started the gesture is followed. The drag ends when
                    // that pointer lifts or is missing from an event.
                    val change = event.changes.firstOrNull { it.id == pointerId }
                    if (change == null || !change.pressed) break
                    if (containerHeight.floatValue > 0f) {
                        val value = 1f - (change.position.y / containerHeight.floatValue)
                        onBrightnessChange(value.coerceIn(0.01f, 1f))
                    }
                    // Consuming each move stops parent handlers, such as scrolling containers,
                    // from also acting on the drag.
                    change.consume()
                }
            }
        }
    }

    Column(
        modifier =
            modifier
                .width(36.dp)
                .height(240.dp)
                .clip(shape)
                .background(surfaceGlass)
                .border(1.dp, glassBorder, shape)
                .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Rounded.LightMode,
            "Max brightness",
            Modifier.size(16.dp),
            accentCyan.copy(alpha = 0.9f)
        )

        // Weight makes the track fill the space between the icons. Because pointerInput and
        // onGloballyPositioned come before padding, both touch positions and the stored height
        // cover the whole box including its 8dp padding, while the drawn children sit inside the
        // padding.
        Box(
            modifier =
                Modifier
                    .weight(1f)
                    .width(36.dp)
                    .pointerInput(Unit, onPointerEvent)
                    .onGloballyPositioned { layoutCoordinates ->
                        containerHeight.floatValue = layoutCoordinates.size.height.toFloat()
                    }
                    .padding(vertical = 8.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Track background
            Box(
                Modifier
                    .width(4.dp)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White.copy(alpha = 0.15f))
            )

            // Active fill
            Box(
                Modifier
                    .width(4.dp)
                    .fillMaxHeight(brightness)
                    .clip(RoundedCornerShape(2.dp))
                    .background(accentCyan)
            )

            // Thumb Circle
            Box(
                modifier =
                    Modifier
                        .width(24.dp)
                        .fillMaxHeight(brightness),
                contentAlignment = Alignment.TopCenter
            ) {
                // The dot is top-aligned in a box whose height is the brightness fraction, so it
                // rides at the upper edge of the active fill.
                Box(
                    Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(Color.White)
                        .border(1.5.dp, accentCyan, CircleShape)
                )
            }
        }

        // This icon marks the bottom end of the track, which is the low end of the range.
        Icon(
            Icons.Rounded.NightlightRound,
            "Min brightness",
            Modifier.size(14.dp),
            Color.White.copy(alpha = 0.4f)
        )
    }
}
