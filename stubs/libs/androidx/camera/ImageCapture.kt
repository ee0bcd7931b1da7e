/*
 * Stand-in for CameraX's camera-core (not served here): the capture types the camera screen uses.
 */
package androidx.camera.core

import android.net.Uri
import java.io.File

object CameraSelector {
    const val LENS_FACING_FRONT = 0
    const val LENS_FACING_BACK = 1
}

/**
 * Unlike CameraX's ImageCapture, there is no Builder or takePicture, so no capture can be started.
 */
class ImageCapture private constructor() {
    companion object {
        const val ERROR_FILE_IO = 1
        const val ERROR_CAMERA_CLOSED = 3
    }

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults(file: File) {
        val savedUri: Uri? = Uri.fromFile(file)
    }

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)
        fun onError(exc: ImageCaptureException)
    }
}

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause)
