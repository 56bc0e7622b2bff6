/*
 * Drives MainActivity end to end under Robolectric. Each test grants permissions and builds the
 * activity. It then acts on the Compose semantics tree by label and checks the screen, the preview
 * view, window brightness, toasts and MediaStore inserts. Time moves by idling the main looper,
 * which also runs the view model's delays and timer ticks, so a minute of recording takes no real
 * time.
 */
package com.daltafen.app

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.camera.view.PreviewView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.ViewModelProvider
import com.daltafen.app.ui.theme.accentCyan
import com.daltafen.app.ui.theme.accentPurple
import com.daltafen.app.viewmodel.CameraViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    /**
     * Grants go to the application before the activity is built, so onCreate's permission check
     * sees them; setup runs the activity up to resumed.
     */
    private fun start(vararg granted: String) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*granted)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    /**
     * Moves the main looper's clock forward by ms and runs what falls due, including coroutine
     * delays posted there.
     */
    private fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The view inside the ComposeView that setContent adds; it is the Compose root, cast to
     * RootForTest below.
     */
    private fun composeView() = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0)

    // The Compose node with this text or content description (merged: as a tap or a reader sees it).
    private fun node(label: String, merged: Boolean = true) =
        (composeView() as RootForTest).semanticsOwner.getAllSemanticsNodes(merged).firstOrNull {
            label in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } + it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        }

    private fun shows(label: String) = node(label) != null

    /**
     * Runs the node's click action as a tap would, then idles 500 ms; a missing label fails with a
     * NullPointerException.
     */
    private fun click(label: String) = node(label)!!.config[SemanticsActions.OnClick].action!!().also { idle() }

    /**
     * Needs the unmerged node, since the text layout action belongs to the Text itself; it reads
     * the colour the text was laid out with.
     */
    private fun color(label: String) =
        mutableListOf<TextLayoutResult>().also { node(label, false)!!.config[SemanticsActions.GetTextLayoutResult].action!!(it) }[0].layoutInput.style.color

    /**
     * Depth-first search of the window's view tree for the first PreviewView, or null.
     */
    private fun previewView(view: View = activity.window.decorView): PreviewView? =
        view as? PreviewView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { previewView(g.getChildAt(it)) } }

    /**
     * single also checks that exactly one entry was inserted into that collection.
     */
    private fun savedMimeType(collection: Uri) =
        shadowOf(activity.contentResolver).insertStatements.single { it.uri == collection }.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE)

    @Test
    fun startShowsThePermissionScreenWithoutPermissionAndTheCameraScreenWithIt() {
        start()
        assertTrue(shows("ALLOW ACCESS") && !shows("MIRROR"))
        start(CAMERA)
        assertTrue(shows("MIRROR") && !shows("ALLOW ACCESS"))
    }

    @Test
    fun permissionButtonAsksForCameraAndMicrophoneAndFollowsTheAnswer() {
        for ((answer, screen) in listOf(PERMISSION_DENIED to "ALLOW ACCESS", PERMISSION_GRANTED to "MIRROR")) {
            start()
            click("ALLOW ACCESS")
            // Robolectric records the request instead of showing a dialog; the answer is fed back
            // by hand, the same for both permissions.
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(CAMERA, RECORD_AUDIO), request.requestedPermissions.toList())
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer, answer))
            idle()
            assertTrue(shows(screen))
        }
    }

    @Test
    fun aboutOpensFromBothScreensAndBackReturns() {
        for ((granted, screen) in listOf(arrayOf<String>() to "ALLOW ACCESS", arrayOf(CAMERA) to "MIRROR")) {
            start(*granted)
            click("ABOUT")
            assertTrue(shows("MIRROR CAMERA") && !shows(screen))
            click("BACK")
            assertTrue(shows(screen))
        }
    }

    @Test
    fun previewIsBoundWhileTheCameraScreenShowsAndUnboundOnDestroy() {
        start(CAMERA)
        val preview = previewView()!!
        // The test reads a non-null background as a bound Preview, and null after destroy as
        // unbound.
        assertTrue(preview.background != null)
        controller.pause().stop().destroy()
        assertTrue(preview.background == null)
    }

    @Test
    fun toggleFlipsThePreviewAndTheLabelsAndBack() {
        start(CAMERA)
        for ((label, scaleX) in listOf("REAL" to -1f, "MIRROR" to 1f)) {
            click(label)
            assertEquals(scaleX, previewView()!!.scaleX)
            // Worked for REAL: scaleX is -1, so MIRROR must not be cyan and REAL must be purple,
            // giving [false, true].
            assertEquals(listOf(scaleX > 0, scaleX < 0), listOf(color("MIRROR") == accentCyan, color("REAL") == accentPurple))
        }
    }

    @Test
    fun sliderSetsTheWindowBrightnessWithinItsRange() {
        start(CAMERA)
        // The slider's two end labels mark its track: the midpoint between the bottom of Max and
        // the top of Min is about half brightness.
        val top = node("Max brightness")!!.boundsInRoot
        val middle = (top.bottom + node("Min brightness")!!.boundsInRoot.top) / 2
        // One down time ties the events into a single gesture.
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float): Float {
            composeView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, top.center.x, y, 0))
            idle(50)
            return activity.window.attributes.screenBrightness
        }
        assertEquals(0.5f, touch(MotionEvent.ACTION_DOWN, middle), 0.1f)
        // Dragging far past either end clamps, at 0.01 below and 1 above, and these values are
        // compared exactly.
        assertEquals(0.01f, touch(MotionEvent.ACTION_MOVE, middle + 5000))
        assertEquals(1f, touch(MotionEvent.ACTION_MOVE, middle - 5000))
    }

    @Test
    fun shutterFlashesSavesAJpegAndSaysSo() {
        start(CAMERA)
        val model = ViewModelProvider(activity)[CameraViewModel::class.java]
        // Clicked without idling so the flash is seen before its 150 ms delay ends.
        node("Take photo")!!.config[SemanticsActions.OnClick].action!!()
        assertTrue(model.captureFlash)
        idle()
        assertFalse(model.captureFlash)
        // The saved message is expected as a toast.
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast())
        assertEquals("image/jpeg", savedMimeType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
    }

    @Test
    fun recordShowsTheCountingIndicatorAndASecondTapSavesTheVideo() {
        start(CAMERA, RECORD_AUDIO)
        click("Record video")
        // 65 seconds of looper time should read 1:05, and the About pill is expected to be hidden
        // while recording.
        idle(65_000)
        assertTrue(shows("1:05") && !shows("ABOUT"))
        click("Stop recording")
        assertTrue(shows("ABOUT") && !shows("1:05"))
        assertEquals("Video saved", ShadowToast.getTextOfLatestToast())
        assertEquals("video/mp4", savedMimeType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI))
    }

    @Test
    fun destroyingTheActivityStopsAndSavesARunningRecording() {
        start(CAMERA)
        click("Record video")
        // Destroying the activity with the recording still running must still leave one MP4 entry.
        controller.pause().stop().destroy()
        idle()
        assertEquals("video/mp4", savedMimeType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI))
    }
}
