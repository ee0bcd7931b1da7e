/*
 * Shows a pull-to-refresh, endlessly scrolling list of "before_after" rankings that the user can
 * sort by likes or by newest. The fragment builds the request and adapter, and the presenter sends
 * results back through showData. showData passes each result to an initial, refresh or load-more
 * handler by request type, then handlerEndOfList decides whether scrolling may ask for another
 * page. The sort choice lives in typeSort and in the orderBy of rankingRequest, the object handed
 * to the presenter. Event bus like updates are received only between onAttach and onDetach.
 */
package jp.dortetec.pirago.view.rankingbeforeafter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.RankingDataModel
import jp.dortetec.pirago.commons.api.model.RankingModel
import jp.dortetec.pirago.commons.api.request.RankingRequest
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.bus.LikeRankingBus
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.listener.LoadMoreListener
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemClick
import jp.dortetec.pirago.commons.listener.SortRankingListener
import jp.dortetec.pirago.commons.listener.UserClickListener
import jp.dortetec.pirago.commons.utils.EventBusHelper
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.dialog.SortRankingPopup
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.rankingbeforeafter.adapter.RankingAdapter
import jp.dortetec.pirago.view.rankingdetail.RankingDetailFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RankingBeforeAfterFragment : BaseFragment(), RankingBeforeAfterContract.View, UserClickListener {
    companion object {
        @JvmStatic
        val TAG: String = "RankingBeforeAfterFragment"

        fun newInstance() = RankingBeforeAfterFragment()
    }

    var presenter = RankingBeforeAfterPresenter()
    /**
     * Page size sent in each request and the minimum page size that counts as full in
     * handlerEndOfList.
     */
    private var limit = AppConstants.DEFAULT_LIMIT_RANKING
    /**
     * When false, no scroll listener is created, so loadMoreListener stays uninitialised and any
     * later use of it throws.
     */
    private var needLoadMore = true
    private var rankingRequest = RankingRequest()
    /**
     * Holds either "likes_count" or "created_at"; setTextSort copies it into
     * rankingRequest.orderBy.
     */
    private var typeSort = "likes_count"


    //region View
    private lateinit var adapter: RankingAdapter

    private lateinit var rvBeforeAfter: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var tvSort: TextView

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var loadMoreListener: LoadMoreListener
    //endregion

    override fun getLayoutId() = R.layout.fragment_ranking_before_after

    override fun getTitleResId() = R.string.str_title_ranking

    override fun setUpView() {
        super.setUpView()
        rvBeforeAfter = rootView!!.findViewById(R.id.rvBeforeAfter)
        swipeRefresh = rootView!!.findViewById(R.id.swipeRefresh)
        tvSort = rootView!!.findViewById(R.id.tvSort)
    }

    override fun initView() {
        layoutManager = LinearLayoutManager(mainActivity!!)
        rvBeforeAfter.setHasFixedSize(true)
        rvBeforeAfter.layoutManager = layoutManager

        // Near the list end, the scroll listener asks the presenter for the next page.
        if (needLoadMore) {
            loadMoreListener = object : LoadMoreListener(layoutManager, LoadMoreListener.VISIBLE_THRESHOLD) {
                override fun onLoadMore() {
                    presenter.loadMoreRequest()
                }
            }
            rvBeforeAfter.addOnScrollListener(loadMoreListener)
        }

        swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                swipeRefresh.isRefreshing = true
                // Clears the listener's paging state before refreshing, so paging can start again
                // after the new first page.
                loadMoreListener.resetLoadMore()
                presenter.refreshRequest()
            }
        })

        tvSort.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showPopup(tvSort)
            }
        })

        // Besides setting the label, this writes the current sort into the request.
        setTextSort(typeSort)
    }

    override fun initData() {
        adapter = RankingAdapter(activity!!)
        adapter.setOnRecyclerViewItemClick(onRecyclerViewItemClick)
        adapter.userClickListener = this
        rvBeforeAfter.adapter = adapter

        // The request must be filled in and given to the presenter before the first request is
        // sent.
        setRequestDefault()
        presenter.request()
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    /**
     * Only type 0 shows the initial loading view; any other type, including null, does nothing.
     */
    override fun showProgress(type: Int?) {
        when (type) {
            0 -> {
                initialLoadingProgress()
            }
        }
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onError(message: String?) {
        mainActivity?.alert(message)
        // A refused page ends the refresh and lets a later page be asked for.
        swipeRefresh.isRefreshing = false
        onSetLoadingState(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every child of the container holding this view, so nothing stays attached to it;
        // onDestroyView does the same.
        if (view != null) {
            (view!!.parent as? ViewGroup)?.removeAllViews()
        }
    }

    override fun onDestroyView() {
        if (view != null) {
            (view!!.parent as? ViewGroup)?.removeAllViews()
        }
        super.onDestroyView()
    }

    override fun showData(response: RankingDataModel?, requestType: Int) {
        // A null response is treated as a network error and skips the end-of-list check.
        if (response == null) {
            initialNetworkError()
            return
        }
        // Request type 1 is a refresh, 2 is a load-more, and any other value is the first load.
        when (requestType) {
            1 -> {
                onRefreshDataFinished(response)
            }

            2 -> {
                onLoadMoreDataFinished(response)
            }

            else -> {
                onInitialDataFinished(response)
            }
        }
        // Runs after every type of response, so it decides the final end-of-list state, even after
        // a refresh has set it.
        if (needLoadMore) {
            handlerEndOfList(response)
        }
    }

    override fun showEmpty() {

    }

    override fun onException(error: Exception) {
    }

    override fun onRefreshDataFinished(response: RankingDataModel) {
        swipeRefresh.isRefreshing = false
        // Clears old rows first, so an empty refresh leaves an empty list.
        adapter.refreshData()

        if (response.data.isNullOrEmpty()) {
            loadMoreListener.setEndOfList(true)
        } else {
            adapter.loadInitialDataSet(response.data)
            initialResponseHandled()
        }
    }

    override fun onLoadMoreDataFinished(response: RankingDataModel) {
        // An empty page adds nothing; handlerEndOfList then turns paging off.
        if (!response.data.isNullOrEmpty()) {
            adapter.loadMore(response.data)
        }
    }

    override fun onInitialDataFinished(response: RankingDataModel) {
        adapter.refreshData()
        adapter.loadInitialDataSet(response.data)
    }

    override fun handlerEndOfList(response: RankingDataModel) {
        val pageSize = response.data.size
        // Paging stays on only for a full page that is not the last page while sorted by newest.
        // For example, a full page at currentPage 1 of lastPage 3 under "created_at" allows more;
        // the same page under "likes_count" does not, and neither does a short page.
        val isLoadMoreEnable = pageSize != 0 && pageSize >= limit && response.lastPage != response.currentPage &&
                typeSort != "likes_count"
        if (isLoadMoreEnable) {
            adapter.setHasMoreData(true)
            loadMoreListener.setEndOfList(false)
        } else {
            adapter.setHasMoreData(false)
            loadMoreListener.setEndOfList(true)
        }
    }

    /**
     * Keeps the presenter's loading flag and the scroll listener's flag in step, so no second page
     * request starts while one is running.
     */
    override fun onSetLoadingState(state: Boolean) {
        presenter.setLoading(state)
        loadMoreListener.setLoadingFlag(state)
    }

    private fun setRequestDefault() {
        // Empties the adapter before the first load; the remaining fields fix the type and a
        // descending order.
        adapter.refreshData()
        rankingRequest.limit = limit
        rankingRequest.type = "before_after"
        rankingRequest.orderBy = typeSort
        rankingRequest.sortBy = "desc"
        presenter.rankingRequest = rankingRequest
    }

    private fun showPopup(view: TextView?) {
        val sortRankingPopup = SortRankingPopup(mainActivity!!)
        view?.let { sortRankingPopup.showPopup(mainActivity!!, it) }
        // The listener is set after the popup is shown. Each choice acts only when it changes the
        // sort: it scrolls to the top, updates the label and request, and starts a new first load.
        sortRankingPopup.sortListener = object : SortRankingListener {
            override fun rankingListener() {
                if (typeSort != "likes_count") {
                    rvBeforeAfter.scrollToPosition(0)
                    typeSort = "likes_count"
                    setTextSort(typeSort)
                    presenter.initRequest()
                }
            }

            override fun latestListener() {
                if (typeSort != "created_at") {
                    rvBeforeAfter.scrollToPosition(0)
                    typeSort = "created_at"
                    setTextSort(typeSort)
                    presenter.initRequest()
                }
            }
        }
    }

    private fun setTextSort(typeValue: String) {
        // Any value other than "likes_count" gets the "latest" label.
        when (typeValue) {
            "likes_count" -> {
                tvSort.text = resources.getString(R.string.str_ranking)
            }
            else -> {
                tvSort.text = resources.getString(R.string.str_latest)
            }
        }
        rankingRequest.orderBy = typeValue
    }

    //region user click listener
    override fun avatarOnClickListener(idUser: String, urlAvatar: String, userName: String) {
        mainActivity?.showInfoUser(idUser, urlAvatar, userName)
    }
    //endregion

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration is paired with unregistering in onDetach, so the bus calls likeRankingBus
        // only while the fragment is attached.
        EventBusHelper.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBusHelper.unregister(this)
    }

    private val onRecyclerViewItemClick = object: OnRecyclerViewItemClick<RankingModel>{
        override fun onItemClick(view: View, item: RankingModel?) {
            FragmentUtils.pushFragment(mainActivity!!, RankingDetailFragment.newInstance(item?.id!!))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likeRankingBus(bus: LikeRankingBus) {
        // Ignores like updates for other ranking types. Only the first row with a matching id is
        // updated; if none matches, nothing changes.
        if (bus.type == "before_after") {
            adapter.dataSet.find { item -> item.id == bus.id }?.let {
                it.likesCount = bus.data.likeCount
                it.hasLike = bus.data.hasLike
                // Redraws the whole list, not just the changed row.
                adapter.notifyDataSetChanged()
            }
        }
    }
}
