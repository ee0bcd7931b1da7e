/*
 * Shows one category's videos in a paged vertical list. The fragment reads the category id and
 * title from its arguments, sets up a RecyclerView with a scroll listener that asks the presenter
 * for the next page, and passes the category id to the presenter. Every resume starts a first-page
 * request. Responses return through showData, which replaces or appends adapter data and then
 * decides whether more pages remain. Tapping an unlocked video opens it full screen, while a
 * locked one offers the premium upgrade.
 */
package jp.dortetec.pirago.view.listvideo

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.DataVideoModel
import jp.dortetec.pirago.commons.api.model.VideoModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.listener.ItemVideoClickListener
import jp.dortetec.pirago.commons.listener.LoadMoreListener
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.fullvideo.FullVideoActivity
import jp.dortetec.pirago.view.listvideo.adapter.ListVideoAdapter
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.premium.UpgradePremiumFragment

class ListVideoFragment : BaseFragment(), ListVideoContract.View, ItemVideoClickListener {

    companion object {

        @JvmStatic
        val TAG = "ListVideoFragment"

        @JvmStatic
        var KEY_ID = "KEY_ID"
        @JvmStatic
        var KEY_TITLE = "KEY_TITLE"

        /**
         * Stores the id and title in the arguments bundle so handleArguments can read them back,
         * including after the system recreates the fragment.
         */
        fun newInstance(id: Int, title: String): ListVideoFragment {
            val args = Bundle()
            val fragment = ListVideoFragment()
            args.putInt(KEY_ID, id)
            args.putString(KEY_TITLE, title)
            fragment.arguments = args
            return fragment
        }
    }

    // Member
    private var layoutManager: LinearLayoutManager? = null

    private var adapter: ListVideoAdapter? = null

    private var categoryId = 0

    private var title = ""

    var presenter = ListVideoPresenter()

    private var rvVideo: RecyclerView? = null

    private var loadMoreListener: LoadMoreListener? = null

    /**
     * Page size used by handlerEndOfList, where a page shorter than this ends the list.
     */
    private var limit = AppConstants.DEFAULT_LIMIT
    private var needLoadMore = true


    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.let {
            // Missing keys fall back to the current values, 0 and an empty title.
            categoryId = it.getInt(KEY_ID, categoryId)
            title = it.getString(KEY_TITLE, title)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_video
    }


    override fun setUpView() {
        super.setUpView()
        rvVideo = rootView?.findViewById<RecyclerView>(R.id.rvVideo)


    }

    override fun initView() {

        layoutManager = LinearLayoutManager(getMainActivity()!!)
        rvVideo?.setHasFixedSize(true)
        rvVideo?.layoutManager = layoutManager
        if (needLoadMore && layoutManager != null) {
            // The listener uses the same layout manager as the list, and its onLoadMore asks the
            // presenter for the next page.
            loadMoreListener = object : LoadMoreListener(layoutManager!!, LoadMoreListener.VISIBLE_THRESHOLD) {
                override fun onLoadMore() {
                    presenter.loadMoreRequest()
                }
            }
            rvVideo?.addOnScrollListener(loadMoreListener!!)
        }

    }

    override fun initData() {
        adapter = ListVideoAdapter(activity!!)
        adapter?.onClickListener = this
        rvVideo?.adapter = adapter
        // The presenter needs the category id before it sends any request, so this step relies on
        // handleArguments having already filled categoryId.
        presenter.categoryId = categoryId
    }

    override fun initializePresenter() {
        presenter.attachView(this)

    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to the screen requests the first page again.
        presenter.initRequest()
    }


    override fun getTitleResCustom(): String {
        return title
    }

    override fun showData(response: DataVideoModel?, requestType: Int) {
        // A null response counts as a network error and returns before end-of-list handling.
        // Request type 2 is a load-more page and is appended; any other type replaces the list.
        when {
            response == null -> {
                initialNetworkError()
                return
            }
            requestType != 2 -> {
                onInitialDataFinished(response)
            }
            else -> {
                onLoadMoreDataFinished(response)
            }
        }
        if (needLoadMore) {
            handlerEndOfList(response!!)
        }
    }

    override fun onInitialDataFinished(response: DataVideoModel) {
        // Clears the old rows first so that a repeated initial request does not duplicate items.
        adapter?.refreshData()
        adapter?.loadInitialDataSet(response.data)
    }

    override fun onLoadMoreDataFinished(response: DataVideoModel) {
        // Empty pages are not appended, and handlerEndOfList then still ends the list because
        // their size is 0.
        if (response.data?.isNotEmpty() == true) {
            adapter?.loadMore(response?.data)
        }
    }

    override fun onRefreshDataFinished(response: DataVideoModel) {
    }

    override fun handlerEndOfList(response: DataVideoModel) {
        val sizeOfData = response.data.size
        // Example: if limit were 10, a 7-item page ends the list at once. A 10-item page with
        // currentPage 3 and lastPage 3 also ends it, while currentPage 2 of 3 keeps loading
        // enabled.
        if (sizeOfData != 0 && sizeOfData >= limit) {
            if (response.lastPage == response.currentPage) {
                adapter?.setHasMoreData(false)
                loadMoreListener?.setEndOfList(true)
            } else {

                adapter?.setHasMoreData(true)
                loadMoreListener?.setEndOfList(false)
            }
        } else {
            adapter?.setHasMoreData(false)
            loadMoreListener?.setEndOfList(true)
        }
    }


    override fun showEmpty() {
    }


    /**
     * Passes the same loading flag to the presenter and the scroll listener so they agree on
     * whether a request is running.
     */
    override fun onSetLoadingState(state: Boolean) {
        presenter.setLoading(state)
        loadMoreListener?.setLoadingFlag(state)
    }

    override fun showProgress(type: Int?) {
        initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onException(error: Exception) {

    }

    override fun onError(message: String?) {
        getMainActivity()?.alert(message)
    }

    /**
     * Unlocked videos are serialized to JSON with Gson and passed as a string extra, so
     * FullVideoActivity must parse the same VideoModel shape back. Locked videos show a
     * premium-only alert whose OK button pushes the upgrade screen.
     */
    override fun onClickVideoListener(item: VideoModel, isLock: Boolean) {
        if (!isLock) {
            val gson = Gson()
            val data = gson.toJson(item)
            var intent = Intent(getMainActivity()!!, FullVideoActivity::class.java)
            intent.putExtra(FullVideoActivity.DATA_VIDEO, data)
            startActivity(intent)
        } else {
            getMainActivity()?.alert(resources.getString(R.string.msg_only_premium_user), null, resources.getString(R.string.ok), {
                FragmentUtils.pushFragment(getMainActivity()!!, UpgradePremiumFragment.newInstance(1))
            })
        }
    }


}
