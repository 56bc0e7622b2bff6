/*
 * Builds the two full-screen text pages shown instead of the camera view: the permission request
 * and the About page. Both go through InfoPage, which places a top-right pill that navigates, plus
 * a centred title, body and optional action. Each public screen only supplies texts and callbacks.
 */
package com.daltafen.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.daltafen.app.ui.theme.accentCyan

@Composable
fun PermissionScreen(onRequestPermissions: () -> Unit, onAboutClick: () -> Unit) {
    // Arguments run in the order pill label, pill action, title, body; the trailing lambda adds
    // the button that asks for access.
    InfoPage(
        "ABOUT", onAboutClick, "CAMERA ACCESS",
        "The mirror shows you through the front camera, and videos record sound through the microphone."
    ) {
        GlassPill("ALLOW ACCESS", onRequestPermissions)
    }
}

@Composable
fun AboutScreen(onBack: () -> Unit) {
    // No action is passed, so the default empty lambda leaves only the title and text.
    InfoPage(
        "BACK", onBack, "MIRROR CAMERA",
        "A live mirror from the front camera. MIRROR shows you as a mirror does, REAL as others see " +
            "you. The slider sets the screen brightness. Take photos and videos; they go to your gallery."
    )
}

// Black page with centred text, and a glass pill where the camera screen has its About link.
@Composable
private fun InfoPage(pill: String, onPill: () -> Unit, title: String, body: String, action: @Composable () -> Unit = {}) {
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // statusBarsPadding keeps the pill clear of the status bar before the extra 36.dp and
        // 24.dp are added.
        Box(Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(top = 36.dp, end = 24.dp)) {
            GlassPill(pill, onPill)
        }
        // spacedBy puts 20.dp between the title, the body and the action.
        Column(
            Modifier.align(Alignment.Center).padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(title, color = accentCyan, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(body, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp, textAlign = TextAlign.Center)
            action()
        }
    }
}
