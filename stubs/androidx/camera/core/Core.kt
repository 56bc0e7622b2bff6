// Stand-in for the camera library's core (androidx.camera, not served here; the camera is a device):
// use cases that know whether they are bound, and a picture that is a small grey placeholder JPEG.
package androidx.camera.core

import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executor

abstract class UseCase {
    // Set by ProcessCameraProvider while the use case is bound to a lifecycle.
    var bound = false
        internal set(value) {
            field = value
            onBoundChanged()
        }

    internal open fun onBoundChanged() {}
}

class CameraSelector private constructor() {
    companion object {
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector()
    }
}

class Preview private constructor() : UseCase() {
    var surfaceProvider: SurfaceProvider? = null

    override fun onBoundChanged() {
        surfaceProvider?.onSurfaceRequested(bound)
    }

    /**
     * Here it gets only a bound flag on each bind and unbind; the real Preview.SurfaceProvider
     * receives a SurfaceRequest to stream camera frames into.
     */
    fun interface SurfaceProvider {
        fun onSurfaceRequested(active: Boolean)
    }

    class Builder {
        fun build() = Preview()
    }
}

class ImageCaptureException(message: String?, cause: Throwable?) : Exception(message, cause)

class ImageCapture private constructor() : UseCase() {
    class Builder {
        fun build() = ImageCapture()
    }

    class OutputFileOptions private constructor(
        val resolver: ContentResolver, val collection: Uri, val values: ContentValues
    ) {
        class Builder(private val resolver: ContentResolver, private val collection: Uri, private val values: ContentValues) {
            fun build() = OutputFileOptions(resolver, collection, values)
        }
    }

    class OutputFileResults

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /**
     * Saves a fixed 64 by 48 grey JPEG rather than a captured camera frame.
     */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        try {
            check(bound) { "Not bound to a valid Camera" }
            val jpeg = ByteArrayOutputStream()
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
                .compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
            options.resolver.writeEntry(options.collection, options.values, jpeg.toByteArray())
            executor.execute { callback.onImageSaved(OutputFileResults()) }
        } catch (e: Exception) {
            executor.execute { callback.onError(ImageCaptureException(e.message, e)) }
        }
    }
}

// Inserts a MediaStore entry and writes its bytes, for photos and videos alike.
fun ContentResolver.writeEntry(collection: Uri, values: ContentValues, bytes: ByteArray) {
    val uri = insert(collection, values) ?: error("MediaStore refused $collection")
    openOutputStream(uri)!!.use { it.write(bytes) }
}
