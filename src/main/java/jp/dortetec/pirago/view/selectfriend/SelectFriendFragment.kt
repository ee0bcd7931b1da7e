/*
 * Shows a paged, pull-to-refresh list of PairingModel entries and hands the tapped one back
 * through the event bus. SelectFriendPresenter fetches pages and calls showData with a request
 * type, which routes to the initial, refresh or load-more handler, then updates the end-of-list
 * flag and posts the count. setUpView must find the views before initView wires scrolling and
 * refresh, and initData creates the adapter and starts the first request.
 */
package jp.dortetec.pirago.view.selectfriend

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.DataPairingModel
import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.bus.CountFriendsBus
import jp.dortetec.pirago.commons.bus.SelectFriendBus
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemClick
import jp.dortetec.pirago.commons.listener.RecyclerViewLoadMoreScroll
import jp.dortetec.pirago.commons.utils.EventBusHelper
import jp.dortetec.pirago.view.friends.adapter.FriendsAdapter

class SelectFriendFragment :
        BaseFragment(),
        SelectFriendContract.View,
        OnRecyclerViewItemClick<PairingModel> {

    private val presenter = SelectFriendPresenter()

    // adapter
    private lateinit var adapter: FriendsAdapter
    private lateinit var loadMoreListener: RecyclerViewLoadMoreScroll
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Page size compared against each response to detect the last page; it is not reassigned here.
     */
    private var limit = AppConstants.DEFAULT_LIMIT

    /**
     * Gates both the scroll listener and the end-of-list check; loadMoreListener is only created
     * when this is true, and the refresh and load-more handlers use it unconditionally.
     */
    private var needLoadMore = true

    private lateinit var rvFriends: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout

    companion object {
        @JvmStatic
        val TAG = "SelectFriendFragment"
        fun newInstance(): SelectFriendFragment {
            val args = Bundle()
            var instance = SelectFriendFragment()
            instance.arguments = args
            return instance
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_friend
    }

    override fun getTitleResId(): Int {
        return R.string.str_friends
    }

    override fun setUpView() {
        super.setUpView()
        rvFriends = rootView!!.findViewById(R.id.rvFriends)
        swipeRefresh = rootView!!.findViewById(R.id.swipeRefresh)
    }

    override fun initView() {
        layoutManager = LinearLayoutManager(mainActivity!!)
        rvFriends.setHasFixedSize(true)
        rvFriends.layoutManager = layoutManager

        if (needLoadMore) {
            loadMoreListener = object : RecyclerViewLoadMoreScroll(layoutManager) {
                override fun onLoadMore() {
                    // Adds a loading row before asking for the next page; onLoadMoreDataFinished
                    // removes it again on both of its paths.
                    adapter.addLoadingView()
                    presenter.loadMoreRequest()
                }
            }
            rvFriends.addOnScrollListener(loadMoreListener)
        }
        swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                swipeRefresh.isRefreshing = true
                presenter.refreshRequest()
            }
        })
    }

    override fun initData() {
        adapter = FriendsAdapter(activity!!)
        adapter.setOnRecyclerViewItemClick(this)
        rvFriends.adapter = adapter
        // The adapter has to exist before this first request, because its reply lands in
        // onInitialDataFinished.
        presenter.initRequest()
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun showEmpty() {
    }

    override fun showData(response: DataPairingModel?, requestType: Int) {
        // A null body is treated as a network failure and skips the handlers, the end-of-list
        // update and the count post.
        if (response == null) {
            initialNetworkError()
            return
        }
        // 1 = refresh, 2 = load more, anything else = initial load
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
        if (needLoadMore) {
            handlerEndOfList(response)
        }

        // Posts response.count on every non-null reply, whatever the request type.
        EventBusHelper.post(CountFriendsBus(response.count))
    }

    override fun onRefreshDataFinished(response: DataPairingModel) {
        swipeRefresh.isRefreshing = false
        adapter.refreshData()

        // An empty refresh leaves the list cleared and marks the end, so scrolling asks for no
        // more pages.
        if (response.data.isNullOrEmpty()) {
            loadMoreListener.setEndOfList(true)
        } else {
            adapter.loadInitialDataSet(response.data)
            initialResponseHandled()
        }
    }

    override fun onLoadMoreDataFinished(response: DataPairingModel) {
        // An empty page only drops the loading row.
        if (response.data.isNullOrEmpty()) {
            adapter.removeLoadingView()
            loadMoreListener.setLoaded()
            return
        }

        // The new page is applied after a 200 ms delay on the current thread's looper; setLoaded
        // then lets the scroll listener fire again.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                adapter.removeLoadingView()
                adapter.addMoreData(response.data)
                loadMoreListener.setLoaded()

                // Forces a full rebind once the work already queued on the RecyclerView has run.
                rvFriends.post(object : Runnable {
                    override fun run() {
                        adapter.notifyDataSetChanged()
                    }
                })
            }
        }, 200)
    }

    override fun onInitialDataFinished(response: DataPairingModel) {
        adapter.refreshData()
        adapter.loadInitialDataSet(response.data)
    }

    /**
     * The end is reached when the page is empty, shorter than limit, or the current page matches
     * the last; with a limit of 20, a 12-item page stops further loading.
     */
    override fun handlerEndOfList(response: DataPairingModel) {
        loadMoreListener.setEndOfList((response.data.isNullOrEmpty()) ||
                (response.data?.size!! < limit) ||
                (response.lastPage === response.currentPage))
    }

    override fun onSetLoadingState(state: Boolean) {
        presenter.setLoading(state)
    }

    /**
     * Only type 0 shows a spinner; the presenter passes its request type here, so refresh and
     * load-more requests show nothing extra.
     */
    override fun showProgress(type: Int?) {
        if (type != null) {
            when (type) {
                0 -> {
                    initialLoadingProgress()
                }
            }
        }
    }

    /**
     * Any reply, success or error code, ends the initial loading state.
     */
    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onError(message: String?) {
        mainActivity?.let { it.alert(message) }
    }

    override fun onException(error: java.lang.Exception) {
    }

    /**
     * The back stack is popped even when item is null, so the picker closes without posting a
     * selection.
     */
    override fun onItemClick(view: View, item: PairingModel?) {
        item?.let {
            EventBusHelper.post(SelectFriendBus(it))
        }

        mainActivity?.popBackStack()
    }


}
