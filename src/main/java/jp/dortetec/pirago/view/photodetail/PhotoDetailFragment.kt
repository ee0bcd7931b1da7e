/*
 * Shows one stored photo full screen and lets the user delete it or post it to the server as a
 * meal or before-and-after entry. The image path is kept in the companion, which newInstance sets
 * before the fragment is created. The right toolbar button opens an options dialog. Posting is for
 * premium users only: it locks the toolbar buttons and asks for details in an input dialog. It
 * then writes a re-encoded JPEG to a fixed temp file and hands it, with text fields, to the
 * presenter. Success and failure unlock the toolbar, clear the activity's upload flag and delete
 * the temp file, while app shutdown only deletes it.
 */
package jp.dortetec.pirago.view.photodetail

import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide

import java.io.File

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.getCreationDate
import jp.dortetec.pirago.commons.extensions.toast
import jp.dortetec.pirago.commons.listener.AppLifeCycleListener
import jp.dortetec.pirago.commons.listener.ImportOptionListener
import jp.dortetec.pirago.commons.listener.InputDayListener
import jp.dortetec.pirago.commons.listener.OnLeftClickListener
import jp.dortetec.pirago.commons.listener.OnRightClickListener
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.ImageUtils
import jp.dortetec.pirago.commons.utils.MultiPartUtils
import jp.dortetec.pirago.commons.utils.StorageUtils
import jp.dortetec.pirago.view.dialog.ImageDetailDialog
import jp.dortetec.pirago.view.dialog.ImportImageDialog
import jp.dortetec.pirago.view.dialog.InputDayDialog

import okhttp3.MultipartBody
import okhttp3.RequestBody

class PhotoDetailFragment : BaseFragment(), PhotoDetailContract.View, OnRightClickListener,
        OnLeftClickListener, AppLifeCycleListener {

    companion object {
        @JvmStatic
        val TAG: String = "PhotoDetailFragment"
        @JvmStatic
        val TEMP_FILE_NAME_TO_UPLOAD = "img_ready_to_upload.jpg"
        /**
         * Held in the companion rather than in fragment arguments, so every instance reads the
         * value from the last newInstance call.
         */
        private var imageUri: String = ""

        fun newInstance(imageUri: String): PhotoDetailFragment {
            Companion.imageUri = imageUri
            return PhotoDetailFragment()
        }
    }

    val presenter = PhotoDetailPresenter()
    var ivDetail: ImageView? = null

    /**
     * Name of the displayed file; getTitleResCustom fills it and the delete option uses it.
     */
    private var fileName: String = ""
    private lateinit var imageFile: MultipartBody.Part
    /**
     * Reused across posts, so processPostPhoto must overwrite or remove every key an earlier post
     * may have set.
     */
    private var multipartMap: HashMap<String, RequestBody> = hashMapOf()
    /**
     * Set in initData, and processPostPhoto writes the temp JPEG here, so a post needs initData to
     * have run first.
     */
    private lateinit var imageOutputDirectory: File

    private lateinit var titleString: String
    /**
     * Name of the last JPEG written for upload; empty means none was written, and the cleanup code
     * checks this before deleting.
     */
    var resizedFileName: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_photo_detail

    override fun getTitleResId(): Int = 0

    override fun getRightIconId(): Int = R.drawable.ic_more

    override fun setUpView() {
        super.setUpView()

        val rootView = getRootView()
        ivDetail = rootView?.findViewById(R.id.ivDetail)
    }

    override fun initView() {}

    override fun initData() {

        var ivImage = ivDetail
        if (ivImage != null) {
            Glide.with(ivImage).load(imageUri).into(ivImage)
        }

        imageOutputDirectory = ImageUtils.getImageOutputDirectory(getMainActivity()!!)
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    /**
     * Only type 0 shows the loading indicator; null or any other type shows nothing.
     */
    override fun showProgress(type: Int?) {
        if (type != null && type == 0)
            initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    /**
     * processPostPhoto also calls this directly when the image cannot be decoded, so message may
     * be null; the alert always uses the fixed post-failed text.
     */
    override fun onError(message: String?) {
        getMainActivity()?.alert(resources.getString(R.string.str_post_photo_failed))
        toggleToolbarButton(false)
        getMainActivity()?.isUploadingPhoto = false

        if (resizedFileName.length > 0) {
            StorageUtils.deleteFileIfExist(getMainActivity()!!, resizedFileName)
        }
    }

    override fun onException(error: Exception) {}

    override fun showEmpty() {

    }

    /**
     * Besides returning the title, this records the file's name in fileName, which the delete
     * option later relies on.
     */
    override fun getTitleResCustom(): String? {
        val file = File(PhotoDetailFragment.imageUri)

        titleString = ImageUtils.getImageOutputDirectory(getMainActivity()).getCreationDate(file)
        fileName = file.name
        return titleString
    }

    /**
     * Registers this fragment for toolbar clicks and app-state callbacks before the base resume
     * runs.
     */
    override fun onResume() {
        getMainActivity()?.setOnRightClickListener(this)
        getMainActivity()?.setOnLeftClickListener(this)
        getMainActivity()?.appStateDelegate = this
        super.onResume()
    }

    /**
     * Only the click listeners are cleared here; this method leaves appStateDelegate set, so
     * onAppKilled can still reach this fragment.
     */
    override fun onPause() {
        getMainActivity()?.setOnRightClickListener(null)
        getMainActivity()?.setOnLeftClickListener(null)
        super.onPause()
    }

    /**
     * Right top button press
     */
    override fun onRightPress(): Boolean {
        var dialog: ImageDetailDialog = ImageDetailDialog()

        dialog.delegate = object : ImportOptionListener{
            override fun onImportOptionClicked(type: String) {

                when (type) {
                    "share" -> {
                        // Posting is premium only; turnOnUploadState locks the toolbar before the
                        // input dialog opens, and that dialog's save or dismiss decides when it
                        // unlocks.
                        if (UserManager.getUserDetail().isPremium) {
                            turnOnUploadState()
                            showInputDayDialog("before_after")
                        } else {
                            getMainActivity()?.let {
                                it.alert(getResources().getString(R.string.str_premium_only))
                            }
                        }
                    }

                    "delete" -> {
                        getMainActivity()?.let {
                            // The file is deleted only after the user confirms, and the screen
                            // then pops back because its image is gone.
                            it.alert(getResources().getString(R.string.str_confirm_delete_image),
                                    "", getResources().getString(R.string.str_delete),
                                    {
                                        StorageUtils.deleteFileIfExist(getMainActivity()!!,
                                                fileName)
                                        getMainActivity()!!.popBackStack()
                                    }, getResources().getString(R.string.cancel))
                        }
                    }

                    "meal" -> {
                        if (UserManager.getUserDetail().isPremium) {
                            turnOnUploadState()
                            showInputDayDialog("meal")
                        } else {
                            getMainActivity()?.let {
                                it.alert(getResources().getString(R.string.str_premium_only))
                            }
                        }
                    }

                }
            }

        }
        dialog.show(getMainActivity()?.supportFragmentManager!!, ImportImageDialog.TAG)
        return true
    }

    /**
     * Takes type, content and days from the input dialog; days is sent only with a before_after
     * post.
     */
    private fun processPostPhoto(type: String, content: String, days: Int? = null) {

        val imageUri = Uri.parse(PhotoDetailFragment.imageUri)
        // Decodes the shown image and re-encodes it under the fixed temp name, so each upload
        // overwrites the previous temp file.
        val bitmap = ImageUtils.getBitmapFromUri(getMainActivity()!!, imageUri)
        val file = File(imageOutputDirectory, TEMP_FILE_NAME_TO_UPLOAD)
        val tempFile = bitmap?.let { ImageUtils.createJpgFromBitmap(it, file) }
        // If the bitmap cannot be decoded, the post fails at once, as a refused upload does.
        if (tempFile != null) {
            resizedFileName = tempFile.name
        } else {
            onError(null)
            return
        }
        val tempImageUri = Uri.fromFile(tempFile)
        imageFile = ImageUtils.createMultiPartImageFile(
                getMainActivity()!!,
                tempImageUri,
                "file")
        // For example, a meal post with content "lunch" sends type=meal and content=lunch with no
        // days, while a before_after post with days 30 also sends days=30.
        multipartMap.put("type", MultiPartUtils.createQueryRequestBody(type))
        multipartMap.put("content", MultiPartUtils.createQueryRequestBody(content))
        if (type == "before_after" && days != null) {
            multipartMap.put("days", MultiPartUtils.createQueryRequestBody(days.toString()))
        } else {
            // The map is kept between posts, so an earlier post's day count goes.
            multipartMap.remove("days")
        }

        presenter.postPhoto(imageFile, multipartMap)
    }

    /**
     * Deletes the temp JPEG, unlocks the toolbar and clears the activity's upload flag before
     * showing the success toast.
     */
    override fun postPhotoSuccess() {
        StorageUtils.deleteFileIfExist(getMainActivity()!!, resizedFileName)
        toggleToolbarButton(false)
        getMainActivity()?.isUploadingPhoto = false

        getMainActivity()?.let { it.toast(
                resources.getString(R.string.str_post_photo_success)) }
    }

    /**
     * Passing true disables both toolbar buttons so no second action starts during an upload;
     * passing false enables them again.
     */
    private fun toggleToolbarButton(isUploading: Boolean) {
        getMainActivity()?.ivLeftButton?.isEnabled = !isUploading
        getMainActivity()?.ivRightButton?.isEnabled = !isUploading
    }

    /**
     * lifeCycle
     */
    override fun onDestroy() {
        presenter.detachView()
        presenter.unSubscribe()
        super.onDestroy()
    }

    override fun onLeftPress(): Int {
        return 1
    }

    fun showInputDayDialog(type: String) {

        var dialog = InputDayDialog.newInstance(type)
        dialog.type = type
        dialog.delegate = object: InputDayListener {
            // Saving keeps the toolbar locked and starts the post with the dialog's values.
            override fun onClickSaveInputDay(type: String, content: String, days: Int?) {
                toggleToolbarButton(true)
                getMainActivity()?.isUploadingPhoto = true
                processPostPhoto(type, content, days)
            }

            // Dismissing unlocks the toolbar that turnOnUploadState locked before the dialog
            // opened.
            override fun onDismiss() {
                toggleToolbarButton(false)
                getMainActivity()?.isUploadingPhoto = false
            }
        }
        dialog.show(getMainActivity()?.supportFragmentManager!!, InputDayDialog.TAG)
    }

    /**
     * App life cycle
     */
    override fun onAppKilled() {
        // Removes a leftover temp JPEG when the app is killed; an empty name means nothing was
        // written.
        if (resizedFileName.length > 0) {
            StorageUtils.deleteFileIfExist(getMainActivity()!!, resizedFileName)
        }
    }

    /**
     * Called before the input dialog is shown, so the toolbar stays locked while the user enters
     * the post details.
     */
    fun turnOnUploadState() {
        toggleToolbarButton(true)
        getMainActivity()?.isUploadingPhoto = true
    }
}
