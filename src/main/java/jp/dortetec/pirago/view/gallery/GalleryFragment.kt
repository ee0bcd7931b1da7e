/*
 * Shows the images kept in the app's image output folder as a three-column grid, and lets the user
 * add, open, select and delete them. Each load scans that folder, asks StorageUtils to delete
 * files that are not images, sorts the remaining image files newest first, and hands their file
 * URIs to the adapter. A floating button opens a two-item menu: one item launches a system picker,
 * whose results onActivityResult copies into storage, and the other pushes the camera screen. A
 * long press enters multi-select mode, where the activity's left toolbar button leaves the mode
 * and the right one deletes the selected files after confirmation. The isMultipleSelectMode flag
 * is read by the click handlers, the toolbar callbacks and onResume, and toggleMultiSelect keeps
 * it, the toolbar icons and the adapter in step.
 */
package jp.dortetec.pirago.view.gallery

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import java.io.FilenameFilter
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.ImageModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.getFileExtension
import jp.dortetec.pirago.commons.extensions.getMimeType
import jp.dortetec.pirago.commons.extensions.isImage
import jp.dortetec.pirago.commons.listener.OnLeftClickListener
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemClick
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemLongClick
import jp.dortetec.pirago.commons.listener.OnRightClickListener
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.commons.utils.ImageUtils
import jp.dortetec.pirago.commons.utils.StorageUtils
import jp.dortetec.pirago.view.camera.CameraFragment
import jp.dortetec.pirago.view.gallery.adapter.GalleryAdapter
import jp.dortetec.pirago.view.photodetail.PhotoDetailFragment

/**
 * The left and right toolbar callbacks are registered with the activity only between onResume and
 * onPause.
 */
class GalleryFragment : BaseFragment(), GalleryContract.View, OnLeftClickListener, OnRightClickListener {

    companion object {
        @JvmStatic
        val TAG = "GalleryFragment"
        /**
         * Column count given to the GridLayoutManager.
         */
        @JvmStatic
        val ITEM_PER_ROW = 3

        /**
         * Lowercase and without the dot; the name filter below is case-sensitive, so "photo.JPG"
         * does not match.
         */
        @JvmStatic
        private val EXTENSIONS = arrayOf("png", "bmp", "jpg", "jpeg")
        /**
         * Tests only the file name and ignores the directory argument; "a.jpeg" matches through
         * "jpeg", while "a.jpg.txt" does not match.
         */
        @JvmStatic
        private val IMAGE_FILTER = FilenameFilter { _, name -> EXTENSIONS.any { name.endsWith(".$it") } }
        @JvmStatic
        val GALLERY_REQUEST_CODE = 6996

        fun newInstance(): GalleryFragment {
            return GalleryFragment()
        }
    }
    private lateinit var adapter: GalleryAdapter
    /**
     * Filled by loadImageFromFolder, which only appends, so loadImageList clears it first to avoid
     * duplicates.
     */
    private var imageList: MutableList<ImageModel> = ArrayList()
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var recyclerGallery: RecyclerView
    val presenter = GalleryPresenter()
    override fun getLayoutId(): Int {
        return R.layout.fragment_gallery
    }

    private lateinit var fabPhotograph: FloatingActionButton
    /**
     * Lets the floating button toggle between opening and closing the menu.
     */
    private var isFABOpen = false
    private var isMultipleSelectMode = false
    private lateinit var viewGallery: LinearLayout
    private lateinit var viewCamera: LinearLayout

    /**
     * These lateinit views must be bound before initView or initData touches them, or the access
     * throws.
     */
    override fun setUpView() {
        super.setUpView()
        recyclerGallery = rootView!!.findViewById(R.id.rvGallery)
        fabPhotograph = rootView!!.findViewById(R.id.fabPhotograph)
        viewGallery = rootView!!.findViewById(R.id.viewGallery)
        viewCamera = rootView!!.findViewById(R.id.viewCamera)
    }

    override fun initView() {
        setupRecyclerView()
        fabPhotograph.setOnClickListener(View.OnClickListener {
            if (!isFABOpen) {
                showFABMenu()
            } else {
                closeFABMenu()
            }
        })
        // Each menu action closes the menu after starting its work.
        viewGallery.setOnClickListener {
            pickImageFromGallery()
            closeFABMenu()
        }
        viewCamera.setOnClickListener {
            FragmentUtils.pushFragment(mainActivity!!, CameraFragment.newInstance())
            closeFABMenu()
        }
    }

    override fun initData() {
        // The adapter must exist before onResume, because toggleMultiSelect and loadImageList both
        // use it.
        adapter = GalleryAdapter(activity!!)
        adapter.setOnRecyclerViewItemClick(onRecyclerViewItemClick)
        adapter.setOnRecyclerViewItemLongClick(onRecyclerViewItemLongClick)
        recyclerGallery.adapter = adapter
        loadImageList()
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun getTitleResId(): Int {
        return R.string.str_album
    }

    private fun setupRecyclerView() {
        layoutManager = GridLayoutManager(activity, ITEM_PER_ROW)
        recyclerGallery.setHasFixedSize(true)
        recyclerGallery.layoutManager = layoutManager
    }

    private fun loadImageFromFolder() {
        val imagesDir = ImageUtils.getImageOutputDirectory(mainActivity)
        // walk() visits subdirectories too, but deletion passes only the file name, not its path.
        for (file in imagesDir.walk()) {
            if (!file.isDirectory && !file.isImage()) {
                StorageUtils.deleteFileIfExist(mainActivity!!, file.name)
            }
        }
        // listFiles reads only the top level and returns null when the folder cannot be listed,
        // which leaves the list empty.
        val items = imagesDir.listFiles(IMAGE_FILTER)
        val files = ArrayList<File>()

        if (items != null) {
            files.addAll(items)
        }

        // Newest first by modification time, so a file just added appears in the first cell.
        if (files.size > 1) {
            files.sortByDescending { it.lastModified() }
        }

        val supportedFiles = ArrayList<File>()
        for (file in files) {
            // A file that passed the extension filter is still dropped unless its MIME type equals
            // the JPG or PNG constant or its name contains PHOTO_NAME_LEADING.
            if (file.getMimeType(mainActivity!!) == AppConstants.IMAGE_MIME_TYPE_JPG ||
                    file.getMimeType(mainActivity!!) == AppConstants.IMAGE_MIME_TYPE_PNG ||
                    file.name.contains(AppConstants.PHOTO_NAME_LEADING)
            ) {
                supportedFiles.add(file)
            }
        }
        // Each kept file becomes an ImageModel holding its file URI string, in the sorted order.
        supportedFiles.forEach {
            val uri = Uri.fromFile(it)
            val imgUrl = uri.toString()
            val item = ImageModel(imgUrl)
            imageList.add(item)
        }
    }

    /**
     * Starts as ACTION_PICK, but the action is replaced by ACTION_GET_CONTENT before launch, so
     * the picker receives GET_CONTENT with the openable category, multiple selection and the four
     * listed MIME types.
     */
    private fun pickImageFromGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.putExtra(
                Intent.EXTRA_MIME_TYPES,
                arrayOf(
                        AppConstants.IMAGE_MIME_TYPE_JPG,
                        AppConstants.IMAGE_MIME_TYPE_PNG,
                        AppConstants.IMAGE_MIME_TYPE_JPEG,
                        AppConstants.IMAGE_MIME_TYPE_BMP
                )
        )
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }

    /**
     * Results that are not RESULT_OK are ignored. Several picks arrive in clipData and a single
     * pick in data. The grid is not refreshed here; the next loadImageList, such as in onResume,
     * picks up the new files.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                GALLERY_REQUEST_CODE -> {
                    if (data?.clipData != null) {
                        val clipDataSize = data.clipData!!.itemCount
                        val maxPhotoNumber = AppConstants.DEFAULT_LIMIT_PHOTO_FROM_GALLERY
                        // When the pick exceeds the limit, the user is alerted and only the first
                        // limit items are imported; with a limit of 10 and 12 picks, items 0 to 9
                        // are tried and 10 and 11 are dropped.
                        if (clipDataSize > maxPhotoNumber) {
                            mainActivity?.alert(resources.getString(R.string.str_reach_photo_number_limit))
                            for (i in 0 until maxPhotoNumber) {
                                val item = data.clipData!!.getItemAt(i)
                                val uri = item.uri
                                val extension = uri.getFileExtension(mainActivity!!)
                                // A skipped item still uses one of the limited slots.
                                if (!EXTENSIONS.contains(extension)) {
                                    continue
                                }
                                StorageUtils.createNewImage(mainActivity!!, uri)
                            }
                            return
                        }

                        for (i in 0 until clipDataSize) {
                            val item = data.clipData!!.getItemAt(i)
                            val uri = item.uri
                            val extension = uri.getFileExtension(mainActivity!!)
                            if (!EXTENSIONS.contains(extension)) {
                                continue
                            }
                            StorageUtils.createNewImage(mainActivity!!, uri)
                        }
                    } else if (data?.data != null) {
                        val uri = data.data
                        val extension = uri?.getFileExtension(mainActivity!!)
                        // A null extension is not in EXTENSIONS, so a URI without one is ignored.
                        if (!EXTENSIONS.contains(extension)) {
                            return
                        }
                        StorageUtils.createNewImage(activity!!, uri!!)
                    }
                }
            }
        }
    }

    /**
     * Skipping the reload while selecting keeps the existing ImageModels and their selection
     * flags. toggleMultiSelect then reapplies the toolbar icons for the current mode.
     */
    override fun onResume() {
        super.onResume()
        if (!isMultipleSelectMode) {
            loadImageList()
        }
        toggleMultiSelect(isMultipleSelectMode)
        mainActivity?.setOnLeftClickListener(this)
        mainActivity?.setOnRightClickListener(this)
    }

    /**
     * The callbacks are cleared before super.onPause, so the activity stops calling into this
     * fragment once it is paused.
     */
    override fun onPause() {
        mainActivity?.setOnLeftClickListener(null)
        mainActivity?.setOnRightClickListener(null)
        super.onPause()
    }

    private fun closeFABMenu() {
        isFABOpen = false
        viewGallery.animate().translationY(0F)
        viewCamera.animate().translationY(0F)
        viewGallery.visibility = View.GONE
        viewCamera.visibility = View.GONE
    }

    /**
     * Both items are shown first and then slid up by the 20dp dimension; closeFABMenu slides them
     * back to zero and hides them.
     */
    private fun showFABMenu() {
        isFABOpen = true
        viewGallery.visibility = View.VISIBLE
        viewCamera.visibility = View.VISIBLE
        viewGallery.animate().translationY(-resources.getDimension(R.dimen.dimen_20dp))
        viewCamera.animate().translationY(-resources.getDimension(R.dimen.dimen_20dp))
    }

    private val onRecyclerViewItemClick = object : OnRecyclerViewItemClick<ImageModel> {
        override fun onItemClick(view: View, item: ImageModel?) {
            if (!isMultipleSelectMode) {
                item?.imageUri?.let {
                    FragmentUtils.pushFragment(mainActivity!!, PhotoDetailFragment.newInstance(it))
                }
            } else {
                // If the clicked item is the only selected one and its box is checked, it is
                // unselected and the mode ends, so deselecting the last item leaves multi-select.
                val selectCount = adapter.dataSet.count { it.isSelected }
                if (selectCount == 1 && view.findViewById<CheckBox>(R.id.cbSelect).isChecked) {
                    item?.isSelected = false
                    toggleMultiSelect(false)
                } else {
                    // Otherwise the checkbox and the model flag are flipped together so the view
                    // and the data agree.
                    view.findViewById<CheckBox>(R.id.cbSelect).isChecked = !view.findViewById<CheckBox>(R.id.cbSelect).isChecked
                    item?.isSelected = !item?.isSelected!!
                }
            }
        }
    }

    private val onRecyclerViewItemLongClick = object : OnRecyclerViewItemLongClick<ImageModel> {
        override fun onItemLongClick(view: View, item: ImageModel?) {
            // A long press only enters the mode; while the mode is already on, it does nothing.
            if (!isMultipleSelectMode) {
                view.findViewById<CheckBox>(R.id.cbSelect)?.isChecked = true
                item?.isSelected = true
                toggleMultiSelect(true)
            }
        }
    }

    /**
     * The activity gets 1 outside selection mode and 3 when this press ended it.
     */
    override fun onLeftPress(): Int {
        var leftMenu = 1
        if (isMultipleSelectMode) {
            leftMenu = 3
            // Leaving the mode drops the choices, so a later selection starts from none.
            adapter.dataSet.forEach { it.isSelected = false }
            adapter.toggleSelectMode(false)
            toggleMultiSelect(false)
        }
        return leftMenu
    }

    /**
     * Returns true at once; files are deleted only in the confirm callback, and cancel leaves the
     * selection as it was.
     */
    override fun onRightPress(): Boolean {
        mainActivity?.alert(resources.getString(R.string.str_confirm_delete_image),
                null,
                resources.getString(R.string.str_delete), {
            adapter.dataSet.filter { it.isSelected }.forEach {
                // Only the last path segment is used, so a URI string ending in "/pic.jpg" deletes
                // "pic.jpg" through StorageUtils.
                val file = File(it.imageUri)
                StorageUtils.deleteFileIfExist(mainActivity!!, file.name)
            }
            adapter.toggleSelectMode(false)
            // The grid is reloaded after deletion and before the mode is turned off.
            loadImageList()
            toggleMultiSelect(false)
        }, resources.getString(R.string.cancel))
        return true
    }

    /**
     * Sets the flag first so later reads match the icons applied here.
     */
    private fun toggleMultiSelect(enable: Boolean) {
        isMultipleSelectMode = enable
        if (enable) {
            mainActivity?.ivRightButton?.setImageDrawable(resources.getDrawable(R.drawable.ic_delete, null))
            mainActivity?.ivLeftButton?.setImageDrawable(resources.getDrawable(R.drawable.ic_clear, null))
            mainActivity?.ivRightButton?.visibility = View.VISIBLE
        } else {
            mainActivity?.ivLeftButton?.setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_back, null))
            // INVISIBLE rather than GONE keeps the button's space in the toolbar layout.
            mainActivity?.ivRightButton?.visibility = View.INVISIBLE
        }
        adapter.toggleSelectMode(enable)
    }

    /**
     * The list is cleared, refilled from the folder and then handed to the adapter.
     */
    private fun loadImageList() {
        imageList.clear()
        loadImageFromFolder()
        adapter.refreshData()
        adapter.loadInitialDataSet(imageList)
    }

    /**
     * The presenter's progress, error and empty callbacks have no effect on this screen.
     */
    override fun hideProgress() {}

    override fun onError(message: String?) {}

    override fun onException(error: Exception) {}

    override fun showEmpty() {}

    override fun showProgress(type: Int?) {}

}
