// Stand-ins for the Flutter CameraX plugin: its generated Result and the camera-provider host API, whose h()
// answers the result with the provider once its future completes.
package io.flutter.plugins.camerax

import futures.PendingFuture

class GeneratedCameraXLibrary {
    interface Result<T> {
        fun success(result: T)
        fun error(error: Throwable)
    }
}

class ProcessCameraProviderHostApiImpl {
    var processCameraProvider: Any? = null

    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun h(impl: ProcessCameraProviderHostApiImpl?, future: PendingFuture?, result: GeneratedCameraXLibrary.Result<*>?) {
            val answer = result as GeneratedCameraXLibrary.Result<Any?>
            try {
                impl!!.processCameraProvider = future!!.get()
                answer.success(impl.processCameraProvider)
            } catch (e: Exception) {
                answer.error(e)
            }
        }
    }
}
