// Stand-in for the camera library's PreviewView (androidx.camera, not served here): a plain View
// that shows a placeholder frame, solid dark grey, while a Preview is bound to it.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.camera.core.Preview

class PreviewView(context: Context) : View(context) {
    enum class ScaleType { FILL_CENTER }

    enum class ImplementationMode { COMPATIBLE }

    var scaleType = ScaleType.FILL_CENTER
    var implementationMode = ImplementationMode.COMPATIBLE

    /**
     * Paints plain dark grey while bound; the real view shows camera frames.
     */
    val surfaceProvider = Preview.SurfaceProvider { active ->
        background = if (active) ColorDrawable(Color.DKGRAY) else null
    }
}
