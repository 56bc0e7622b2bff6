// Stand-in for the camera library's ProcessCameraProvider (androidx.camera, not served here): it
// binds use cases to a lifecycle owner and unbinds them; no camera is behind it.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner

class ProcessCameraProvider private constructor() {
    private val boundUseCases = mutableListOf<UseCase>()

    /**
     * Ignores owner and selector; CameraX follows the lifecycle and returns a Camera.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase) {
        useCases.forEach { it.bound = true }
        boundUseCases += useCases
    }

    fun unbindAll() {
        boundUseCases.forEach { it.bound = false }
        boundUseCases.clear()
    }

    companion object {
        private val instance = ProcessCameraProvider()

        suspend fun awaitInstance(context: Context) = instance
    }
}
