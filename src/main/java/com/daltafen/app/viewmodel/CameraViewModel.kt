/*
 * Drives the front camera for the UI. It binds preview, photo and video use cases to a lifecycle,
 * saves photos and videos to MediaStore, and exposes Compose state for mirror mode, brightness,
 * recording time, the capture flash and a pending message. initCamera must run before capturing,
 * since the use cases only work once bound; stopCamera ends any recording and unbinds. The capture
 * use cases are built once per view model and rebound on each initCamera.
 */
package com.daltafen.app.viewmodel

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.content.pm.PackageManager
import android.os.SystemClock
import android.provider.MediaStore
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CameraViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * All six state properties have private setters, so the UI only reads them and changes them
     * through the methods below.
     */
    var isMirrorMode by mutableStateOf(true)
        private set
    var brightness by mutableFloatStateOf(1f)
        private set
    var isRecording by mutableStateOf(false)
        private set
    var recordingSeconds by mutableIntStateOf(0)
        private set
    var captureFlash by mutableStateOf(false)
        private set
    var snackbarMessage by mutableStateOf<String?>(null)
        private set

    /**
     * Capture callbacks and recording events run on this executor, so the state they write changes
     * on the main thread.
     */
    private val mainExecutor = ContextCompat.getMainExecutor(application)
    private val imageCapture = ImageCapture.Builder().build()
    private val videoCapture = VideoCapture.withOutput(Recorder.Builder().build())
    private var cameraProvider: ProcessCameraProvider? = null
    private var previewView: PreviewView? = null
    /**
     * Set when a recording starts and cleared only by its Finalize event; toggleRecording stops it
     * whenever it is present.
     */
    private var recording: Recording? = null
    private var timer: Job? = null

    fun initCamera(lifecycleOwner: LifecycleOwner, previewView: PreviewView) {
        this.previewView = previewView
        // Applied at once so the current mode holds on a new view, even before the camera is
        // bound.
        applyMirror()
        viewModelScope.launch {
            try {
                val provider = ProcessCameraProvider.awaitInstance(getApplication())
                val preview = Preview.Builder().build().also { it.surfaceProvider = previewView.surfaceProvider }
                // Releases use cases bound by an earlier call, for example for a previous view,
                // before the same instances are bound again.
                provider.unbindAll()
                provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, imageCapture, videoCapture)
                cameraProvider = provider
            } catch (e: Exception) {
                snackbarMessage = "Camera failed: ${e.message}"
            }
        }
    }

    fun stopCamera() {
        // Stopping first lets the recording finalize and report through its listener. Dropping
        // previewView keeps applyMirror from touching a view that is gone.
        recording?.stop()
        cameraProvider?.unbindAll()
        previewView = null
    }

    fun toggleMirrorMode() {
        isMirrorMode = !isMirrorMode
        applyMirror()
    }

    // The front camera's preview comes mirrored; Real flips it back, as others see you.
    private fun applyMirror() {
        previewView?.scaleX = if (isMirrorMode) 1f else -1f
    }

    fun updateBrightness(v: Float) {
        brightness = v
    }

    fun clearSnackbar() {
        snackbarMessage = null
    }

    fun capturePhoto() {
        viewModelScope.launch {
            // The flash runs on its own 150 ms timer and does not wait for the photo to be saved.
            captureFlash = true
            delay(150)
            captureFlash = false
        }
        val app = getApplication<Application>()
        val options = ImageCapture.OutputFileOptions.Builder(
            app.contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry("IMG", "image/jpeg")
        ).build()
        imageCapture.takePicture(options, mainExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                snackbarMessage = "Photo saved"
            }

            override fun onError(exception: ImageCaptureException) {
                snackbarMessage = "Photo failed: ${exception.message}"
            }
        })
    }

    fun toggleRecording() {
        // A running recording is stopped; it ends in the Finalize event below.
        recording?.let { it.stop(); return }
        val app = getApplication<Application>()
        val options = MediaStoreOutputOptions.Builder(app.contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            .setContentValues(entry("VID", "video/mp4"))
            .build()
        // Audio is added only if the microphone was granted, since camera permission alone opens
        // the camera screen.
        var pending = videoCapture.output.prepareRecording(app, options)
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            pending = pending.withAudioEnabled()
        }
        // State is set before start is called, so the indicator shows 0:00 straight away.
        isRecording = true
        recordingSeconds = 0
        // Each tick waits for the next whole second since the start, so late ticks do not add up.
        timer = viewModelScope.launch {
            val start = SystemClock.elapsedRealtime()
            while (true) {
                // Example: a tick that wakes 1030 ms after start waits 970 ms and lands on 2000
                // ms, where recordingSeconds becomes 2000 / 1000 = 2.
                delay(1000 - (SystemClock.elapsedRealtime() - start) % 1000)
                recordingSeconds = ((SystemClock.elapsedRealtime() - start) / 1000).toInt()
            }
        }
        // Only Finalize is handled. It ends the timer, clears recording so the next tap starts
        // afresh, and reports either the save or the cause of failure.
        recording = pending.start(mainExecutor) { event ->
            if (event is VideoRecordEvent.Finalize) {
                timer?.cancel()
                recording = null
                isRecording = false
                snackbarMessage = if (event.hasError()) "Video failed: ${event.cause?.message}" else "Video saved"
            }
        }
    }

    // A MediaStore entry with a time-stamped name, such as IMG_20261216_093005.
    private fun entry(prefix: String, mimeType: String) = ContentValues().apply {
        // Locale.US keeps the digits of the name ASCII whatever the device locale; the time is
        // local time at the call.
        put(MediaStore.MediaColumns.DISPLAY_NAME, prefix + SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.US).format(Date()))
        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
    }
}
