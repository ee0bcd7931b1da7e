/*
 * Shows a paged list of meal rankings that can be refreshed, extended by scrolling and re-sorted
 * by likes or by date. setUpView must find the views before initView wires the scroll, swipe and
 * sort listeners, and initData then builds the adapter, fills the request and asks the presenter
 * for the first page. The presenter answers through showData, which routes on the request type and
 * then decides whether more pages exist. The fragment and presenter share one RankingRequest
 * object, so a sort change made here is seen by the presenter's next call. Like events from the
 * event bus patch matching items in place.
 */
package jp.dortetec.pirago.view.rankingmeal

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
import jp.dortetec.pirago.view.rankingdetail.RankingDetailFragment
import jp.dortetec.pirago.view.rankingmeal.adapter.RankingMealAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RankingMealFragment : BaseFragment(), RankingMealContract.View, UserClickListener {

    override fun getLayoutId(): Int = R.layout.fragment_ranking_meal

    override fun getTitleResId(): Int = R.string.str_title_ranking

    /**
     * needLoadMore is never set to false here, so initView always assigns this before the refresh,
     * error and end-of-list paths use it.
     */
    private lateinit var loadMoreListener: LoadMoreListener

    private lateinit var adapter: RankingMealAdapter
    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var rvRankingMeal: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var tvSort: TextView

    /**
     * The page size: it is sent as the request limit, and a shorter page counts as the last one.
     */
    private var limit: Int = AppConstants.DEFAULT_LIMIT_RANKING
    private var needLoadMore: Boolean = true

    var presenter: RankingMealPresenter = RankingMealPresenter()

    /**
     * Handed to the presenter by reference in setRequestDefault, so later orderBy writes reach its
     * requests without being passed again.
     */
    private var rankingRequest: RankingRequest = RankingRequest()

    /**
     * Holds either "likes_count" or "created_at"; with "likes_count" the list is always treated as
     * having no further pages.
     */
    private var typeSort = "likes_count"

    companion object {
        @JvmStatic
        val TAG: String = "RankingMealFragment"

        fun newInstance(): RankingMealFragment {
            return RankingMealFragment()
        }
    }

    override fun setUpView() {
        super.setUpView()

        // rootView must already be inflated, or these non-null assertions throw.
        rvRankingMeal = rootView!!.findViewById(R.id.rvRankingMeal)
        swipeRefresh = rootView!!.findViewById(R.id.swipeRefresh)
        tvSort = rootView!!.findViewById(R.id.tvSort)
    }

    override fun initView() {

        layoutManager = LinearLayoutManager(activity)

        rvRankingMeal.setHasFixedSize(true)
        rvRankingMeal.layoutManager = layoutManager

        if (needLoadMore) {
            // Asks the presenter for the next page once scrolling nears the end.
            loadMoreListener = object : LoadMoreListener(layoutManager, LoadMoreListener.VISIBLE_THRESHOLD) {
                override fun onLoadMore() {
                    presenter.loadMoreRequest()
                }
            }
            rvRankingMeal.addOnScrollListener(loadMoreListener)
        }

        swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                swipeRefresh.isRefreshing = true
                // The listener is reset before the refresh request starts.
                loadMoreListener.resetLoadMore()
                presenter.refreshRequest()
            }
        })

        tvSort.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                showPopup(tvSort)
            }
        })

        // Sets the label and also writes the initial sort into the request's orderBy.
        setTextSort(typeSort)
    }

    override fun initData() {
        // Needs the fragment attached to MainActivity; the non-null assertion throws otherwise.
        adapter = RankingMealAdapter(mainActivity!!)
        adapter.setOnRecyclerViewItemClick(onRecyclerViewItemClick)
        adapter.userClickListener = this
        rvRankingMeal.adapter = adapter

        // The request is filled and handed to the presenter before the first call, so that call
        // uses the limit, type and sort set here.
        setRequestDefault()
        presenter.request()
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun showProgress(type: Int?) {
        // 0: initial load
        if (type == 0)
            initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun showEmpty() {

    }

    override fun onError(message: String?) {
        mainActivity?.alert(message)
        // A refused page ends the refresh and lets a later page be asked for.
        swipeRefresh.isRefreshing = false
        onSetLoadingState(false)
    }

    override fun onException(error: Exception) {

    }

    override fun onDestroy() {
        super.onDestroy()
        if (view != null) {
            // removeAllViews clears every child of the parent container, not only this fragment's
            // view.
            val parent: ViewGroup? = view!!.parent as ViewGroup?
            parent?.removeAllViews()
        }
    }

    override fun onDestroyView() {
        if (view != null) {
            val parent: ViewGroup? = view!!.parent as ViewGroup?
            parent?.removeAllViews()
        }
        super.onDestroyView()
    }

    override fun showData(
        response: RankingDataModel?, requestType: Int) {

        // A null response goes to the network-error path and skips the end-of-list check.
        if (response == null) {
            initialNetworkError()
            return
        }

        // 1: refresh, 2: load more, otherwise initial load
        when (requestType) {
            1 -> onRefreshDataFinished(response)
            2 -> onLoadMoreDataFinished(response)
            else -> onInitialDataFinished(response)
        }

        // Runs after every non-null page, so the end-of-list state follows the latest response
        // whatever its type.
        if (needLoadMore) {
            handlerEndOfList(response)
        }
    }

    override fun onRefreshDataFinished(
        response: RankingDataModel) {

        swipeRefresh.isRefreshing = false
        adapter.refreshData()
        // An empty refresh marks the end of the list and skips initialResponseHandled; a non-empty
        // one loads the new data and calls it.
        if (response.data.isNullOrEmpty()) {
            loadMoreListener.setEndOfList(true)
        } else {
            adapter.loadInitialDataSet(response.data)
            initialResponseHandled()
        }
    }

    override fun onLoadMoreDataFinished(
        response: RankingDataModel
    ) {
        // An empty page adds nothing; handlerEndOfList then sees size 0 and ends the list.
        if (!response.data.isNullOrEmpty()) {
            adapter.loadMore(response.data)
        }
    }

    override fun onInitialDataFinished(
        response: RankingDataModel) {

        adapter.refreshData()
        adapter.loadInitialDataSet(response.data)
    }

    override fun handlerEndOfList(
        response: RankingDataModel
    ) {
        val sizeDataCurrent = response.data.size
        // With sort "created_at", a full page (size equal to limit) where currentPage is 1 and
        // lastPage is 3 keeps paging, while a short page or currentPage equal to lastPage ends it.
        if (sizeDataCurrent == 0 ||
            sizeDataCurrent < limit ||
            response.lastPage == response.currentPage ||
            typeSort == "likes_count"
        ) {
            adapter.setHasMoreData(false)
            loadMoreListener.setEndOfList(true)
        } else {
            adapter.setHasMoreData(true)
            loadMoreListener.setEndOfList(false)
        }
    }

    override fun onSetLoadingState(state: Boolean) {
        // Keeps the presenter and the scroll listener in the same loading state, so both see a
        // page as in flight or finished together.
        presenter.setLoading(state)
        loadMoreListener.setLoadingFlag(state)
    }

    private fun setRequestDefault() {
        adapter.refreshData()
        rankingRequest.limit = limit
        // "meal" is also the type that likeRankingBus accepts.
        rankingRequest.type = "meal"
        rankingRequest.orderBy = typeSort
        rankingRequest.sortBy = "desc"
        presenter.rankingRequest = rankingRequest
    }

    /**
     * The listener is attached whether or not the popup was shown, and it is set after showPopup
     * returns.
     */
    private fun showPopup(anchorView: TextView?) {

        val popup = SortRankingPopup(mainActivity!!)
        if (anchorView != null) {
            popup.showPopup(mainActivity!!, anchorView)
        }
        popup.sortListener = object : SortRankingListener {
            override fun rankingListener() {
                // Picking the sort already in use does nothing; otherwise the list jumps to the
                // top and the presenter reloads with the new orderBy.
                if (typeSort != "likes_count") {
                    rvRankingMeal.scrollToPosition(0)
                    typeSort = "likes_count"
                    setTextSort(typeSort)
                    presenter.initRequest()
                }
            }

            override fun latestListener() {
                if (typeSort != "created_at") {
                    rvRankingMeal.scrollToPosition(0)
                    typeSort = "created_at"
                    setTextSort(typeSort)
                    presenter.initRequest()
                }
            }
        }
    }

    private fun setTextSort(typeValue: String) {
        // Any value other than "likes_count" shows the latest label.
        if (typeValue != "likes_count")
            tvSort.text = resources.getString(R.string.str_latest)
        else
            tvSort.text = resources.getString(R.string.str_ranking)
        // This write goes to the shared request object, which is how a sort change reaches the
        // presenter.
        rankingRequest.orderBy = typeValue
    }

    override fun avatarOnClickListener(idUser: String, urlAvatar: String, userName: String) {
        mainActivity?.showInfoUser(idUser, urlAvatar, userName)
    }

    private val onRecyclerViewItemClick = object : OnRecyclerViewItemClick<RankingModel> {
        override fun onItemClick(view: android.view.View, item: RankingModel?) {
            FragmentUtils.pushFragment(
                mainActivity!!,
                RankingDetailFragment.newInstance(item?.id!!)
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here and unregistered in onDetach, so like events arrive only while the
        // fragment is attached.
        EventBusHelper.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBusHelper.unregister(this)
    }

    //region Event Bus Thread
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likeRankingBus(bus: LikeRankingBus) {
        // Finds the first item whose id matches the event, copies in its like count and like flag,
        // and redraws the whole list; if no item matches, nothing changes.
        if (bus.type == "meal") {
            adapter.dataSet.find {
               it.id == bus.id
            }?.let {
                it.likesCount = bus.data.likeCount
                it.hasLike = bus.data.hasLike
                adapter.notifyDataSetChanged()
            }
        }
    }
    //endregion
}
