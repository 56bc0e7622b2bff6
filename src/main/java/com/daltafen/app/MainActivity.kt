/*
 * Hosts the Compose UI and owns the camera permission state. hasPermission is read from the system
 * in each onCreate and then updated by the launcher's answer. Because it is Compose state, each
 * change recomposes MainScreen. MainScreen gets callbacks to ask for permissions and to set the
 * window brightness.
 */
package com.daltafen.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import com.daltafen.app.ui.screens.MainScreen

class MainActivity : ComponentActivity() {
    private var hasPermission by mutableStateOf(false)

    /**
     * Registered as a field so it exists before the activity starts, as registerForActivityResult
     * requires. Only the camera answer decides the screen, and a missing key counts as denied.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            hasPermission = it[Manifest.permission.CAMERA] == true
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        setContent {
            MainScreen(
                hasPermission = hasPermission,
                onRequestPermissions = {
                    permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
                },
                onSetBrightness = { window.attributes = window.attributes.apply { screenBrightness = it } }
            )
        }
    }
}
