// Stand-in for the camera library's video capture (androidx.camera, not served here): a recording
// is a placeholder file (an MP4 header only) written when it stops, then reported by a Finalize event.
package androidx.camera.video

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import androidx.camera.core.UseCase
import androidx.camera.core.writeEntry
import androidx.core.util.Consumer
import java.util.concurrent.Executor

class MediaStoreOutputOptions private constructor(
    val resolver: ContentResolver, val collection: Uri, val values: ContentValues
) {
    class Builder(private val resolver: ContentResolver, private val collection: Uri) {
        private var values = ContentValues()

        fun setContentValues(values: ContentValues) = apply { this.values = values }

        fun build() = MediaStoreOutputOptions(resolver, collection, values)
    }
}

class Recorder private constructor() {
    internal var videoCapture: VideoCapture<Recorder>? = null

    class Builder {
        fun build() = Recorder()
    }

    fun prepareRecording(context: Context, options: MediaStoreOutputOptions) = PendingRecording(this, options)
}

class VideoCapture<T : Recorder> private constructor(val output: T) : UseCase() {
    companion object {
        fun withOutput(output: Recorder) = VideoCapture(output).also { output.videoCapture = it }
    }
}

class PendingRecording internal constructor(private val recorder: Recorder, private val options: MediaStoreOutputOptions) {
    /**
     * Ignores audio here; the real call records from the microphone.
     */
    fun withAudioEnabled() = this

    /**
     * Sends only Finalize, at stop or at once if unbound, and writes a fixed header; real
     * recordings send Start and Status events and save recorded video.
     */
    fun start(executor: Executor, listener: Consumer<VideoRecordEvent>): Recording {
        val finalize = { cause: Throwable? ->
            executor.execute { listener.accept(VideoRecordEvent.Finalize(cause)) }
        }
        if (recorder.videoCapture?.bound != true) {
            finalize(IllegalStateException("Not bound to a valid Camera"))
            return Recording(null)
        }
        return Recording {
            finalize(runCatching { options.resolver.writeEntry(options.collection, options.values, MP4_HEADER) }.exceptionOrNull())
        }
    }
}

private val MP4_HEADER = byteArrayOf(0, 0, 0, 16) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0)

class Recording internal constructor(private var onStop: (() -> Unit)?) {
    fun stop() {
        onStop?.invoke()
        onStop = null
    }
}

open class VideoRecordEvent {
    class Finalize(val cause: Throwable?) : VideoRecordEvent() {
        fun hasError() = cause != null
    }
}
