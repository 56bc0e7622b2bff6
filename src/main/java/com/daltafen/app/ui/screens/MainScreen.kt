/*
 * Draws the app's main camera UI. MainScreen picks one of three screens from a remembered About
 * flag and the permission state passed in. CameraScreen keeps a single PreviewView, gives it to
 * CameraViewModel when it enters composition and stops the camera when it leaves. It reads the
 * model's properties to draw the preview, capture flash, top bar, brightness slider and bottom
 * controls, passes brightness changes out through a callback, and shows model messages as toasts.
 * GlassPill is the shared pill-shaped text button.
 */
package com.daltafen.app.ui.screens

import android.view.ViewGroup
import android.widget.Toast
import androidx.camera.view.PreviewView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daltafen.app.ui.components.BrightnessSlider
import com.daltafen.app.ui.components.MirrorRealToggle
import com.daltafen.app.ui.components.RecordButton
import com.daltafen.app.ui.components.RecordingIndicator
import com.daltafen.app.ui.components.ShutterButton
import com.daltafen.app.ui.theme.glassBorder
import com.daltafen.app.ui.theme.surfaceGlass
import com.daltafen.app.viewmodel.CameraViewModel

// ── Root ──────────────────────────────────────────────────────────────────────

@Composable
fun MainScreen(
    hasPermission: Boolean,
    onRequestPermissions: () -> Unit,
    onSetBrightness: (Float) -> Unit
) {
    // Plain remember, not rememberSaveable, so the flag resets to false if the activity is
    // recreated, for example on rotation.
    var showAbout by remember { mutableStateOf(false) }
    when {
        // The About branch is checked first, so About covers both other screens whatever the
        // permission state. Closing it falls back to the camera or permission screen, whichever
        // hasPermission selects.
        showAbout      -> AboutScreen(onBack = { showAbout = false })
        hasPermission  -> CameraScreen(onAboutClick = { showAbout = true }, onSetBrightness = onSetBrightness)
        else           -> PermissionScreen(onRequestPermissions = onRequestPermissions, onAboutClick = { showAbout = true })
    }
}

// ── Camera screen ─────────────────────────────────────────────────────────────

@Composable
fun CameraScreen(
    onAboutClick: () -> Unit,
    model: CameraViewModel = viewModel(),
    onSetBrightness: (Float) -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered so that recomposition keeps the same view. The effect below and the AndroidView
    // factory must get this one instance, or the camera would bind to a view that is not on
    // screen.
    val previewView = remember {
        PreviewView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // FILL_CENTER scales the preview to cover the whole view and crops the overflow
            // instead of letterboxing.
            scaleType = PreviewView.ScaleType.FILL_CENTER
            // COMPATIBLE makes CameraX render through a TextureView, which can be transformed and
            // animated like any other view.
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        }
    }

    // Keyed on the lifecycle owner: if the owner changes, stopCamera runs before initCamera binds
    // again with the new owner. Leaving composition also stops the camera.
    DisposableEffect(lifecycleOwner) {
        model.initCamera(lifecycleOwner, previewView)
        onDispose { model.stopCamera() }
    }

    // Reruns whenever the brightness value changes, and also on first composition, so the caller
    // gets the starting value as well as every slider change.
    LaunchedEffect(model.brightness) { onSetBrightness(model.brightness) }

    // A null message does nothing. Clearing after the toast returns the key to null, so the same
    // text posted again changes the key and shows a second toast.
    LaunchedEffect(model.snackbarMessage) {
        model.snackbarMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            model.clearSnackbar()
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {

        // Live preview
        AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())

        // Box draws later children on top, so this 85% white overlay covers the preview but sits
        // under the controls while captureFlash is true.
        AnimatedVisibility(
            visible = model.captureFlash,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(Modifier.fillMaxSize().background(Color.White.copy(alpha = 0.85f)))
        }

        // Top bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(start = 24.dp, top = 36.dp, end = 24.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            MirrorRealToggle(isMirrorMode = model.isMirrorMode, onToggle = { model.toggleMirrorMode() })
            Spacer(Modifier.weight(1f))
            // While recording, the elapsed-time indicator takes the About pill's place, so About
            // cannot be opened mid-recording.
            if (model.isRecording) {
                RecordingIndicator(seconds = model.recordingSeconds)
            } else {
                // About link
                GlassPill("ABOUT", onAboutClick)
            }
        }

        // Brightness slider (right)
        Box(Modifier.align(Alignment.CenterEnd).padding(end = 14.dp)) {
            // The slider only updates the model. The new value reaches onSetBrightness through the
            // LaunchedEffect keyed on model.brightness.
            BrightnessSlider(brightness = model.brightness, onBrightnessChange = { model.updateBrightness(it) })
        }

        // Bottom controls
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 36.dp)
                .clip(RoundedCornerShape(50))
                .background(surfaceGlass)
                .border(1.dp, glassBorder, RoundedCornerShape(50))
                .padding(horizontal = 20.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ShutterButton(onClick = { model.capturePhoto() }, size = 60.dp)
            Spacer(Modifier.width(28.dp))
            RecordButton(isRecording = model.isRecording, onToggle = { model.toggleRecording() }, size = 60.dp)
        }
    }
}

// ── Glass pill ────────────────────────────────────────────────────────────────

// A small bold label on a glass pill: the About link, and the controls of the permission and About
// screens.
@Composable
fun GlassPill(text: String, onClick: () -> Unit) {
    // Clip comes before background and clickable so the fill and the ripple follow the rounded
    // shape. Padding comes after clickable, so the whole pill, padding included, takes the tap.
    Box(
        modifier = Modifier
            .height(36.dp)
            .clip(RoundedCornerShape(50))
            .background(surfaceGlass)
            .border(1.dp, glassBorder, RoundedCornerShape(50))
            .clickable { onClick() }
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}
