/*
 * Shows categories in a two-column grid and sends taps on to a video list. The base-class hooks
 * find the RecyclerView and give it a grid layout. They then build the adapter, register this
 * fragment as its click listener and ask the presenter to load. The presenter's callbacks toggle
 * loading state, show errors as an alert, or fill the adapter. A category without subcategories
 * opens the video list directly; otherwise a dialog lists its subcategories and the chosen one
 * opens the list.
 */
package jp.dortetec.pirago.view.categories

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.CategoryModel
import jp.dortetec.pirago.commons.api.model.SubCategoryModel
import jp.dortetec.pirago.commons.api.response.CategoriesResponse
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemClick
import jp.dortetec.pirago.commons.listener.SubCategoryListener
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.categories.adapter.CategoriesAdapter
import jp.dortetec.pirago.view.dialog.SubCategoryDialog
import jp.dortetec.pirago.view.listvideo.ListVideoFragment

class CategoriesFragment : BaseFragment(),
    CategoriesContract.View, OnRecyclerViewItemClick<CategoryModel> {

    companion object {
        @JvmStatic
        val TAG = "CategoriesFragment"

        fun newInstance(): CategoriesFragment {
            return CategoriesFragment()
        }
    }

    private var adapter: CategoriesAdapter? = null

    val presenter = CategoriesPresenter()
    private var listCategory: List<CategoryModel> = mutableListOf()

    private var rvCategories: RecyclerView? = null


    override fun setUpView() {
        super.setUpView()
        // Stays null if rootView is null or lacks this id; every later use goes through ?. and
        // silently does nothing.
        rvCategories = rootView?.findViewById<RecyclerView>(R.id.rvCategories)
    }

    override fun initView() {
        // Two columns; the field holding it is declared just below this method.
        layoutManager = GridLayoutManager(activity, 2)

        rvCategories?.setHasFixedSize(true)
        rvCategories?.layoutManager = layoutManager
    }

    private var layoutManager: GridLayoutManager? = null
    override fun initData() {
        // activity!! throws if the fragment is not attached when this runs.
        adapter = CategoriesAdapter(activity!!)
        adapter?.onRecyclerViewItemClick = this
        rvCategories?.adapter = adapter
        // Adapter and listener are set before requesting; if the adapter were still null,
        // getCategoriesSuccess would drop the result.
        presenter.getCategories()
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_categories
    }

    override fun getTitleResId(): Int {
        return R.string.str_title_video
    }

    override fun onException(error: Exception) {
    }

    override fun showEmpty() {

    }

    override fun showProgress(type: Int?) {
        initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onError(message: String?) {
        mainActivity?.alert(message)
    }

    /**
     * Keeps the data in listCategory, then refreshes the adapter and loads the list into it.
     */
    override fun getCategoriesSuccess(response: CategoriesResponse) {
        listCategory = response.data
        adapter?.refreshData()
        adapter?.loadInitialDataSet(listCategory)
    }

    override fun onItemClick(view: android.view.View, item: CategoryModel?) {
        // A null item also passes this check, but item?.let then does nothing. A category whose
        // data is empty or null goes straight to ListVideoFragment with its id and title.
        if (item?.data.isNullOrEmpty()) {
            item?.let { FragmentUtils.pushFragment(mainActivity!!,
                ListVideoFragment.newInstance(item.id, item.title)) }
        } else {
            // Non-empty data: the dialog lists the subcategories, and its listener pushes a video
            // list for the chosen subcategory's id and title.
            val dialog = item?.let { SubCategoryDialog.newInstance(it) }
            dialog?.listener = object : SubCategoryListener {
                override fun onClickListener(subCategoryModel: SubCategoryModel) {
                    FragmentUtils.pushFragment(mainActivity!!,
                        ListVideoFragment.newInstance(subCategoryModel.id, subCategoryModel.title))
                }
            }
            // mainActivity!! throws if no main activity is available.
            dialog?.show(mainActivity?.supportFragmentManager!!, SubCategoryDialog.TAG)
        }
    }
}
