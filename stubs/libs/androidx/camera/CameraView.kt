/*
 * Stand-in for CameraX (androidx.camera: camera-core and the old camera-view CameraView), which is not
 * served here, and for the camera itself, which this host lacks: a preview placeholder whose capture writes
 * a plain placeholder image to the file asked for and calls back on the executor given.
 */
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.lifecycle.LifecycleOwner
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor

class CameraView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    var cameraLensFacing: Int? = CameraSelector.LENS_FACING_BACK
        private set

    private var lifecycleOwner: LifecycleOwner? = null

    init {
        gravity = Gravity.CENTER
        setBackgroundColor(Color.DKGRAY)
        setTextColor(Color.WHITE)
        showLens()
    }

    private fun showLens() {
        text = if (cameraLensFacing == CameraSelector.LENS_FACING_FRONT) "Front camera" else "Back camera"
    }

    fun bindToLifecycle(owner: LifecycleOwner) {
        lifecycleOwner = owner
    }

    fun toggleCamera() {
        cameraLensFacing = if (cameraLensFacing == CameraSelector.LENS_FACING_BACK) CameraSelector.LENS_FACING_FRONT
        else CameraSelector.LENS_FACING_BACK
        showLens()
    }

    /**
     * The "photo": a plain image in the colour of the lens used, as a JPEG in the file asked for.
     */
    fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
        if (lifecycleOwner == null) {
            executor.execute { callback.onError(ImageCaptureException(ImageCapture.ERROR_CAMERA_CLOSED, "Camera is not bound", null)) }
            return
        }
        try {
            val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).drawColor(if (cameraLensFacing == CameraSelector.LENS_FACING_FRONT) Color.rgb(0x55, 0x88, 0xCC) else Color.rgb(0x66, 0xAA, 0x66))
            FileOutputStream(options.file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            executor.execute { callback.onImageSaved(ImageCapture.OutputFileResults(options.file)) }
        } catch (e: IOException) {
            executor.execute { callback.onError(ImageCaptureException(ImageCapture.ERROR_FILE_IO, e.message ?: "", e)) }
        }
    }
}
