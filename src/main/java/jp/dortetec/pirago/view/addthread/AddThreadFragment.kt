/*
 * Lets the user write a thread post, optionally with one gallery image, and either create a new
 * thread or edit an existing one depending on the shared keyFlow flag. Picking an image copies it
 * into app storage through StorageUtils and records that copy's URI. Posting re-encodes the copy
 * as a temp JPEG, wraps it as the multipart "file" part, and sends it with text fields through
 * AddThreadPresenter. The presenter answers through addThreadSuccess, updateThreadSuccess or
 * onError, and each of these deletes the temp files.
 */
package jp.dortetec.pirago.view.addthread

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import java.io.File

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.ThreadModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.bus.PostThreadBus
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.isImage
import jp.dortetec.pirago.commons.extensions.setImage
import jp.dortetec.pirago.commons.extensions.setImageWithUri
import jp.dortetec.pirago.commons.extensions.clear
import jp.dortetec.pirago.commons.extensions.getFileExtension
import jp.dortetec.pirago.commons.listener.AppLifeCycleListener
import jp.dortetec.pirago.commons.listener.OnLeftClickListener
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.EventBusHelper
import jp.dortetec.pirago.commons.utils.ImageUtils
import jp.dortetec.pirago.commons.utils.MultiPartUtils
import jp.dortetec.pirago.commons.utils.StorageUtils
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.photodetail.PhotoDetailFragment

import okhttp3.MultipartBody
import okhttp3.RequestBody

class AddThreadFragment : BaseFragment(), AddThreadContract.View, OnLeftClickListener, AppLifeCycleListener {

    override fun onException(error: java.lang.Exception) {
    }

    override fun showEmpty() {
    }

    private lateinit var imgAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var ivPost: ImageView
    private lateinit var edtContent: EditText
    private lateinit var imgThread: ImageView
    private lateinit var viewImage: RelativeLayout
    private lateinit var viewAddImage: LinearLayout
    private lateinit var imgClearImage: ImageView

    /**
     * Attached to this view in initializePresenter; addNewThread and updateThread hand it the
     * multipart data.
     */
    var presenter = AddThreadPresenter()
    private var userProfile = UserManager.getUserDetail()
    /**
     * File URI string of the copied picked image; empty means getImageFile builds no upload part,
     * and the clear button empties it again.
     */
    private var imageUri = ""

    private lateinit var imageOutputDirectory: File
    /**
     * Null until getImageFile builds a part from imageUri, and passed as is to the presenter, so a
     * post without a picked image sends null.
     */
    private var imageFile: MultipartBody.Part? = null
    var resizedFileName = ""
    /**
     * Reused across posts; put replaces the value under an existing key, so a second tap resends
     * the same keys with fresh values.
     */
    private var multipartMap = HashMap<String, RequestBody>()
    /**
     * Becomes true once the clear button is tapped and is not reset here; updateThread sends it as
     * is_delete_photo.
     */
    private var isDeleteImage = false
    /**
     * Empty model unless handleArguments finds a parcelable under KEY_DATA_THREAD; edit mode reads
     * its content, urlPhoto and id.
     */
    private var dataThread: ThreadModel = ThreadModel()
    /**
     * Name of the copy made by StorageUtils.createNewImage, kept so deleteTempImageFiles can
     * remove it.
     */
    private var pickedFileName = ""

    companion object {
        @JvmStatic
        val TAG: String = "AddThreadFragment"
        @JvmStatic
        val KEY_DATA_THREAD = "KEY_DATA_THREAD"
        @JvmStatic
        val GALLERY_REQUEST_CODE = 6996
        // 0 = new thread, 1 = edit an existing thread
        @JvmField
        var keyFlow = 0
        /**
         * Compared against the picked Uri's extension in onActivityResult; a file whose extension
         * is not listed is ignored without any message.
         */
        private val EXTENSIONS = arrayOf(
                                    "png",
                                    "bmp",
                                    "jpg",
                                    "jpeg")

        fun newInstance(flow: Int): AddThreadFragment {
            keyFlow  = flow
            return AddThreadFragment()
        }
    }

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        // When the key is missing or holds null, the current dataThread is kept.
        arguments?.let {
            dataThread = it.getParcelable(KEY_DATA_THREAD) ?: dataThread
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_thread
    }

    override fun setUpView() {
        super.setUpView()
        // Throws if rootView has not been inflated yet, so this must run after the layout exists.
        rootView!!.let {
            imgAvatar = it.findViewById(R.id.imgAvatar)
            imgThread = it.findViewById(R.id.imgThread)
            imgClearImage = it.findViewById(R.id.imgClearImage)
            tvName = it.findViewById(R.id.tvName)
            ivPost = it.findViewById(R.id.ivPost)
            edtContent = it.findViewById(R.id.edtContent)
            viewImage = it.findViewById(R.id.viewImage)
            viewAddImage = it.findViewById(R.id.viewAddImage)
        }
    }

    override fun initView() {
        // Posting starts disabled and is only enabled by the text watcher below.
        ivPost.alpha = 0.3f
        ivPost.isEnabled = false
        imgAvatar.setImage(userProfile.urlAvatar)
        tvName.text = userProfile.name
        imgAvatar.setOnClickListener {
            mainActivity?.showInfoUser(userProfile.UID, userProfile.urlAvatar, userProfile.name)
        }
        viewAddImage.setOnClickListener {
            pickImageFromGallery()
        }
        // Hiding the preview and emptying imageUri stops getImageFile from uploading, while
        // isDeleteImage asks the edit request to drop the stored photo.
        imgClearImage.setOnClickListener {
            viewImage.visibility = View.GONE
            imgThread.clear()
            imageUri = ""
            isDeleteImage = true
        }

        edtContent.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // Whitespace counts as blank, so typing "   " keeps the button at 0.3 alpha and
                // disabled.
                if (editable == null || editable.isBlank()) {
                    ivPost.alpha = 0.3f
                    ivPost.isEnabled = false
                } else {
                    ivPost.alpha = 1f
                    ivPost.isEnabled = true
                }
            }

        })

        ivPost.setOnClickListener {
            // Each branch asks for confirmation first, and the request only starts from the
            // positive button; any keyFlow other than 0 or 1 does nothing.
            when (keyFlow) {
                0 -> {
                    mainActivity?.alert(resources.getString(R.string.msg_post_thread),
                            positiveButton = resources.getString(R.string.ok),
                            positivePress = {addNewThread()},
                            negativeButton = resources.getString(R.string.cancel))
                }
                1 -> {
                    mainActivity?.alert(resources.getString(R.string.msg_edit_thread),
                            positiveButton = resources.getString(R.string.str_save),
                            positivePress = {updateThread()},
                            negativeButton = resources.getString(R.string.cancel))
                }
            }
        }
    }

    override fun initData() {
        // imageOutputDirectory is lateinit, and getImageFile reads it, so this must run before any
        // post.
        imageOutputDirectory = ImageUtils.getImageOutputDirectory(mainActivity!!)
        // setText fires afterTextChanged, so existing non-blank content enables the post button
        // straight away.
        if (keyFlow == 1) {
            edtContent.setText(dataThread.content)
            dataThread.urlPhoto?.let {
                // A null or blank urlPhoto leaves the preview hidden.
                if (!it.isBlank()) {
                    imgThread.setImage(it)
                    viewImage.visibility = View.VISIBLE
                }
            }
        }

    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun getTitleResId(): Int {
        return if (keyFlow == 0) {
            R.string.str_title_new_thread
        } else {
            R.string.str_title_edit
        }
    }

    override fun addThreadSuccess() {
        EventBusHelper.post(PostThreadBus(true))
        deleteTempImageFiles()
        mainActivity?.popBackStack()
    }

    override fun updateThreadSuccess() {
        deleteTempImageFiles()
        mainActivity?.popBackStack()
    }

    override fun showProgress(type: Int?) {
        initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onError(message: String?) {
        mainActivity?.alert(message)
        // The temp files are deleted only after a resized file name has been recorded by
        // getImageFile.
        if (resizedFileName.isNotEmpty()) {
            deleteTempImageFiles()
        }
    }

    override fun onLeftPress(): Int {
        return 2
    }

    /**
     * The left-press listener is registered only while resumed and removed in onPause, so it
     * reaches this fragment only while it is visible.
     */
    override fun onResume() {
        super.onResume()
        mainActivity?.setOnLeftClickListener(this)
    }

    override fun onPause() {
        super.onPause()
        mainActivity?.setOnLeftClickListener(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_REQUEST_CODE) {
                data?.let { intent ->
                    (intent.data?.let { selectedImage ->
                        if (selectedImage.getFileExtension(mainActivity!!) in EXTENSIONS) {
                            return@let selectedImage
                        } else {
                            // This bare return leaves onActivityResult entirely, so picking an
                            // unsupported file such as a .gif leaves the preview and imageUri
                            // unchanged.
                            return
                        }
                    })?.let { selImage ->
                        StorageUtils.createNewImage(mainActivity!!, selImage)?.let {path -> File(path) }
                                ?.let { file ->
                                    if (file.isImage()) {
                                        // The preview shows the original selImage, but imageUri
                                        // points at the copy, which is what getImageFile uploads.
                                        imgThread.setImageWithUri(selImage)
                                        viewImage.visibility = View.VISIBLE
                                        imageUri = Uri.fromFile(file).toString()
                                        pickedFileName = file.name
                                    } else {
                                        // A copy that fails isImage is removed by name, and the
                                        // earlier selection stays in place.
                                        StorageUtils.deleteFileIfExist(mainActivity!!, file.name)
                                    }
                                }
                    }
                }
            }
        }
    }

    /**
     * getImageFile runs first so imageFile reflects the current imageUri before the presenter is
     * called.
     */
    fun addNewThread() {
        getImageFile()
        edtContent.text.toString().trim().let { content ->
            multipartMap.put("content", MultiPartUtils.createQueryRequestBody(content))
            presenter.addThread(imageFile, multipartMap)
        }
    }

    fun updateThread() {
        getImageFile()
        // For example, after the clear button the request carries is_delete_photo "1"; otherwise
        // it carries "0".
        val isDelete = if (isDeleteImage) 1 else 0
        val idThread = dataThread.id.toString()
        edtContent.text.toString().trim().let { content ->
            multipartMap.put("id", MultiPartUtils.createQueryRequestBody(idThread))
            multipartMap.put("content", MultiPartUtils.createQueryRequestBody(content))
            multipartMap.put("is_delete_photo", MultiPartUtils.createQueryRequestBody(isDelete.toString()))
            presenter.updateThread(imageFile, multipartMap)
        }
    }

    /**
     * Decodes imageUri to a bitmap, writes it as a JPEG, and stores the resulting multipart part
     * in imageFile; it does nothing when imageUri is empty.
     */
    private fun getImageFile() {
        if (imageUri.isNotEmpty()) {
            val uriImage = Uri.parse(imageUri)
            val bitmap = ImageUtils.getBitmapFromUri(mainActivity!!, uriImage)
            // The resized JPEG always goes to the same fixed name under imageOutputDirectory, so
            // each upload overwrites the last temp file.
            val file =  File(imageOutputDirectory, PhotoDetailFragment.TEMP_FILE_NAME_TO_UPLOAD).let {
                // If the bitmap cannot be decoded, file is null and resizedFileName keeps its
                // earlier value.
                bitmap?.let { bmp ->
                    ImageUtils.createJpgFromBitmap(bmp, it)
                }
            }

            file?.let {
                resizedFileName = it.name
            }

            // The part is named "file", which is the field the presenter's request receives.
            imageFile = ImageUtils.createMultiPartImageFile(mainActivity!!, Uri.fromFile(file), "file")
        }
    }

    private fun pickImageFromGallery() {
        val gallery = Intent(Intent.ACTION_PICK)
        gallery.type = "image/*"

        val mimeTypes = arrayOf(
                AppConstants.IMAGE_MIME_TYPE_JPG,
                AppConstants.IMAGE_MIME_TYPE_PNG,
                AppConstants.IMAGE_MIME_TYPE_JPEG,
                AppConstants.IMAGE_MIME_TYPE_BMP)

        gallery.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        startActivityForResult(gallery, GALLERY_REQUEST_CODE)
    }

    override fun onAppKilled() {
        // Removes the temp files when the app is killed, but only once a resized file name has
        // been recorded.
        if (resizedFileName.isNotEmpty()) {
            deleteTempImageFiles()
        }
    }

    /**
     * Both entries are passed to StorageUtils.deleteFileIfExist by file name, so the copy of the
     * picked image and the resized upload file are removed together.
     */
    private fun deleteTempImageFiles() {
        StorageUtils.deleteFileIfExist(mainActivity!!, pickedFileName)
        StorageUtils.deleteFileIfExist(mainActivity!!, resizedFileName)
    }
}
