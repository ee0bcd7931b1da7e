/*
 * Runs a camera screen that shows a live preview, saves a captured photo to a new file and then
 * switches to a confirmation view where the user keeps or discards it. setUpView looks up the
 * views, initView wires the buttons, and initData picks the output folder and starts in preview
 * mode. toggleCameraControl moves the screen between preview and confirmation. fileName is the
 * shared state: it is set after a successful save and read by the discard button, the back press
 * and the app-kill hook to delete the pending picture. The presenter is attached but holds no
 * camera logic.
 */
package jp.dortetec.pirago.view.camera

import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.CameraView
import androidx.core.content.ContextCompat
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.clear
import jp.dortetec.pirago.commons.extensions.flip
import jp.dortetec.pirago.commons.extensions.setImageWithBitmap
import jp.dortetec.pirago.commons.extensions.setImageWithUri
import jp.dortetec.pirago.commons.listener.AppLifeCycleListener
import jp.dortetec.pirago.commons.listener.OnLeftClickListener
import jp.dortetec.pirago.commons.utils.ImageUtils
import jp.dortetec.pirago.commons.utils.StorageUtils
import jp.dortetec.pirago.view.main.MainActivity
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraFragment : BaseFragment(),
    CameraContract.View,
    OnLeftClickListener,
    AppLifeCycleListener {
    var cameraView: CameraView? = null
    var btnTakeImage: ImageButton? = null
    var imageView: ImageView? = null
    var btnDiscard: ImageButton? = null
    var btnSaveImage: ImageButton? = null
    var btnRotateCamera: ImageButton? = null
    var rlCameraControl: RelativeLayout? = null
    var llCameraConfirm: LinearLayout? = null

    /**
     * Created in initData and shut down in onDestroyView, so initData must run first or the
     * lateinit read there throws.
     */
    private lateinit var cameraExecutor: ExecutorService

    private var outputDirectory: File? = null

    val presenter: CameraPresenter = CameraPresenter()

    /**
     * Stays empty until a photo is saved. Every delete path looks the file up by this name.
     */
    private var fileName: String = ""

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_camera
    }

    override fun getTitleResId(): Int {
        return R.string.str_camera
    }

    override fun setUpView() {
        super.setUpView()
        cameraView = rootView?.findViewById(R.id.cameraView)
        btnTakeImage = rootView?.findViewById(R.id.btnTakeImage)
        imageView = rootView?.findViewById(R.id.imageView)
        btnDiscard = rootView?.findViewById(R.id.btnDiscard)
        btnSaveImage = rootView?.findViewById(R.id.btnSaveImage)
        btnRotateCamera = rootView?.findViewById(R.id.btnRotateCamera)
        rlCameraControl = rootView?.findViewById(R.id.rlCameraControl)
        llCameraConfirm = rootView?.findViewById(R.id.llCameraConfirm)
    }

    override fun initView() {
        cameraView?.bindToLifecycle(this)

        btnTakeImage?.setOnClickListener {
            imageView.clear()

            // Confirmation mode and the progress indicator start before the capture finishes.
            // onImageSaved or onError ends the progress later.
            toggleCameraControl(true)

            initialLoadingProgress()

            takePhoto()
        }

        btnDiscard?.setOnClickListener {
            // Deletes the photo that was just saved, then returns to the live preview.
            StorageUtils.deleteFileIfExist(mainActivity!!, fileName)
            toggleCameraControl(false)
        }

        btnSaveImage?.setOnClickListener {
            // Keeping the photo only leaves the screen, so the file stays on disk.
            mainActivity?.popBackStack()
        }

        btnRotateCamera?.setOnClickListener {
            cameraView?.toggleCamera()
        }
    }

    override fun initData() {
        outputDirectory = ImageUtils.getImageOutputDirectory(mainActivity)
        toggleCameraControl(false)

        cameraExecutor = Executors.newSingleThreadExecutor()
    }

    override fun onResume() {
        mainActivity?.appBarLayout?.visibility = View.VISIBLE
        mainActivity?.setOnLeftClickListener(this)
        // Registers this screen so onAppKilled can delete a pending photo. Unlike the left-click
        // listener, it is not cleared in onPause.
        mainActivity?.appStateDelegate = this
        super.onResume()
    }

    override fun onPause() {
        // Unregisters the back handler so the activity stops calling onLeftPress while this screen
        // is paused.
        mainActivity?.setOnLeftClickListener(null)
        super.onPause()
    }


    private fun takePhoto() {
        val photoFile = StorageUtils.createImageFile(mainActivity!!)

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        // Callbacks run on the main executor, so they can update views and show alerts directly.
        cameraView?.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(mainActivity),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    // The capture failed: end the progress, go back to the preview and say so.
                    initialResponseHandled()
                    toggleCameraControl(false)
                    mainActivity?.alert(resources.getString(R.string.str_an_error_occurred))
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    val uri = Uri.fromFile(photoFile)
                    // Front camera shots are flipped and written back to the file
                    if (cameraView?.cameraLensFacing == CameraSelector.LENS_FACING_FRONT) {
                        // The flipped bitmap is shown and also written over photoFile, so the
                        // stored image matches what the user sees.
                        val bitmap = ImageUtils.bitmapFromUri(mainActivity!!, uri).flip()
                        imageView.setImageWithBitmap(bitmap)

                        ImageUtils.createJpgFromBitmap(bitmap, photoFile)
                    } else {
                        imageView.setImageWithUri(uri)
                    }

                    // Only a successful save sets the name, so after a failed capture it still
                    // holds the previous value.
                    fileName = photoFile.name
                    initialResponseHandled()
                }
            })
    }

    /**
     * true means confirmation mode: the preview is GONE, the captured image and confirm bar are
     * shown, and the capture controls go INVISIBLE, so they keep their layout space. false
     * reverses every setting.
     */
    private fun toggleCameraControl(isPictureCaptured: Boolean) {
        if (isPictureCaptured) {
            cameraView?.visibility = View.GONE
            imageView?.visibility = View.VISIBLE
            rlCameraControl?.visibility = View.INVISIBLE
            llCameraConfirm?.visibility = View.VISIBLE
        } else {
            cameraView?.visibility = View.VISIBLE
            imageView?.visibility = View.GONE
            rlCameraControl?.visibility = View.VISIBLE
            llCameraConfirm?.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cameraExecutor.shutdown()
    }

    override fun onError(message: String?) {
    }

    /**
     * A visible confirm bar means a captured photo is pending, so it is deleted. Both branches
     * return 1, and only the deletion differs.
     */
    override fun onLeftPress() =
        if (llCameraConfirm?.visibility == View.VISIBLE) {
            // Delete the unsaved picture when going back
            StorageUtils.deleteFileIfExist(mainActivity!!, fileName)
            1
        } else {
            1
        }

    override fun onException(error: Exception) {
    }

    override fun showProgress(type: Int?) {
    }

    override fun hideProgress() {
    }

    override fun showEmpty() {
    }

    override fun onAppKilled() {
        // Delete picture when app is killed
        if (fileName.isNotEmpty()) {
            StorageUtils.deleteFileIfExist(mainActivity!!, fileName)
        }
    }

    companion object {
        @JvmStatic
        val TAG = "CameraFragment"

        fun newInstance() = CameraFragment()
    }
}
