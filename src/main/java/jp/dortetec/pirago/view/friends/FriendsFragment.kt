/*
 * Shows the paired friends list in a RecyclerView and pages it through FriendsPresenter. initData
 * starts the first request, pull-to-refresh starts a refresh and scrolling near the end starts a
 * load-more. showData sends each response to a handler by request type, then updates the
 * end-of-list state and posts the friend count on the event bus. setUpView must run before
 * initView and initData, because both use the lateinit views it looks up. While attached, the
 * fragment listens for RemoveFriendBus; while resumed, the toolbar's right icon opens the
 * add-friend screen.
 */
package jp.dortetec.pirago.view.friends

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.DataPairingModel
import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.bus.CountFriendsBus
import jp.dortetec.pirago.commons.bus.RemoveFriendBus
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemClick
import jp.dortetec.pirago.commons.listener.OnRightClickListener
import jp.dortetec.pirago.commons.listener.RecyclerViewLoadMoreScroll
import jp.dortetec.pirago.commons.utils.EventBusHelper
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.addfriend.AddFriendFragment
import jp.dortetec.pirago.view.friends.adapter.FriendsAdapter
import jp.dortetec.pirago.view.friendsetting.FriendSettingFragment
import jp.dortetec.pirago.view.main.MainActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FriendsFragment : BaseFragment(),
    FriendsContract.View, OnRecyclerViewItemClick<PairingModel>, OnRightClickListener {

    companion object {
        @JvmStatic
        val TAG = "FriendsFragment"

        fun newInstance(): FriendsFragment {
            val args = Bundle()
            val fragment = FriendsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    //----------------------------------------------------------------------------------------------
    // Variables
    //----------------------------------------------------------------------------------------------
    lateinit var rvFriends: RecyclerView
    lateinit var adapter: FriendsAdapter
    lateinit var loadMoreListener: RecyclerViewLoadMoreScroll
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Created with the fragment, but it only reaches this view after initializePresenter calls
     * attachView.
     */
    private val presenter = FriendsPresenter()
    /**
     * Page size that handlerEndOfList compares against to decide whether a response was a full
     * page; nothing in this class changes it.
     */
    private var limit = AppConstants.DEFAULT_LIMIT
    /**
     * Gates both the scroll listener setup in initView and the end-of-list check in showData.
     */
    private var needLoadMore = true

    //----------------------------------------------------------------------------------------------
    // Override method
    //----------------------------------------------------------------------------------------------
    override fun getLayoutId(): Int {
        return R.layout.fragment_friends
    }

    override fun getRightIconId(): Int {
        return R.drawable.ic_add_friend
    }

    override fun getTitleResId(): Int {
        return R.string.str_pairing
    }


    override fun setUpView() {
        super.setUpView()
        // getRootView()!! throws if the root view has not been inflated yet.
        rvFriends = getRootView()!!.findViewById(R.id.rvFriends)
        swipeRefresh = getRootView()!!.findViewById(R.id.swipeRefresh)
    }

    override fun initView() {
        layoutManager = LinearLayoutManager(getMainActivity()!!)
        rvFriends.setHasFixedSize(true)
        rvFriends.layoutManager = layoutManager

        if (needLoadMore) {
            // The loading row is added before the request goes out, and onLoadMoreDataFinished
            // removes it on both the empty and the non-empty path.
            loadMoreListener = object : RecyclerViewLoadMoreScroll(layoutManager) {
                override fun onLoadMore() {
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
        // activity!! throws if the fragment is no longer attached when initData runs.
        adapter = FriendsAdapter(activity!!)
        adapter.setOnRecyclerViewItemClick(this)
        rvFriends.adapter = adapter

        // Starts the first page; the presenter reports it back with a request type other than 1 or
        // 2, so it lands in onInitialDataFinished.
        presenter.initRequest()
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }


    //----------------------------------------------------------------------------------------------
    // Override Action method
    //----------------------------------------------------------------------------------------------

    override fun showData(response: DataPairingModel?, requestType: Int) {
        when (response) {
            // A null response skips the end-of-list update and the count post entirely.
            null -> initialNetworkError()
            else -> {
                // The type codes come from the presenter's getRequestType, and any value other
                // than 1 or 2 is treated as the initial load.
                when (requestType) {
                    1 -> {
                        // Request refreshDataResponse
                        onRefreshDataFinished(response)
                    }
                    2 -> {
                        // Request loadMoreDataResponse
                        onLoadMoreDataFinished(response)
                    }
                    else -> {
                        // Request initialResponse
                        onInitialDataFinished(response)
                    }
                }

                // Runs after the list has been updated, so the listener's end state reflects the
                // page just shown.
                if (needLoadMore) {
                    handlerEndOfList(response)
                }

                // Posted for every non-null response, including an empty page.
                EventBusHelper.post(CountFriendsBus(response.count))
            }
        }
    }

    override fun showEmpty() {

    }

    override fun onRefreshDataFinished(response: DataPairingModel) {
        swipeRefresh.isRefreshing = false
        // The adapter is cleared before refilling, so a refresh that returns no rows leaves the
        // list empty and marks the end of the list.
        adapter.refreshData()
        when {
            response.data.isNullOrEmpty() -> loadMoreListener.setEndOfList(true)
            else -> {
                adapter.loadInitialDataSet(response.data)
                // The initial-progress state is only released on a non-empty refresh; hideProgress
                // also releases it for any response.
                super.initialResponseHandled()
            }
        }
    }

    override fun onLoadMoreDataFinished(response: DataPairingModel) {
        if (!response.data.isNullOrEmpty()) {
            // Waits 200 ms, then swaps the loading row for the new rows, re-arms the listener, and
            // queues a full notify on the RecyclerView's message queue.
            Handler().postDelayed({
                adapter.removeLoadingView()
                adapter.addMoreData(response.data)
                loadMoreListener.setLoaded()
                rvFriends.post {
                    adapter.notifyDataSetChanged()
                }
            }, 200)
        } else {
            adapter.removeLoadingView()
            // With no new rows, the loading row is removed and the listener is re-armed right
            // away; handlerEndOfList then marks the end because the page is empty.
            loadMoreListener.setLoaded()
        }
    }

    override fun onInitialDataFinished(response: DataPairingModel) {
        adapter.refreshData()
        adapter.loadInitialDataSet(response.data)
    }

    /**
     * Size is that of the page just received, not the whole list. Example with limit 20: 20 rows
     * on currentPage 2 with lastPage 3 keeps paging; 20 rows with lastPage equal to currentPage
     * stops; 15 rows stops, because a short page means no more.
     */
    override fun handlerEndOfList(response: DataPairingModel) {
        val itemCount = response.data.size
        when {
            itemCount == 0 -> loadMoreListener.setEndOfList(true)
            itemCount >= limit -> {
                when (response.lastPage) {
                    response.currentPage -> loadMoreListener.setEndOfList(true)
                    else -> loadMoreListener.setEndOfList(false)
                }
            }
            else -> loadMoreListener.setEndOfList(true)
        }
    }

    override fun onSetLoadingState(state: Boolean) {
        presenter.setLoading(state)
    }

    override fun showProgress(type: Int?) {
        // Only type 0 shows the initial progress; refresh uses the swipe spinner and load-more
        // uses the adapter's loading row.
        when (type) {
            0 -> super.initialLoadingProgress()
        }
    }

    override fun hideProgress() {
        super.initialResponseHandled()
    }

    override fun onError(message: String?) {
        // The message may be null and is passed to alert as-is.
        getMainActivity()?.alert(message)
    }

    override fun onException(error: Exception) {

    }

    //----------------------------------------------------------------------------------------------
    // Life cycle method
    //----------------------------------------------------------------------------------------------

    override fun onDestroy() {
        super.onDestroy()
        // Clears the parent container of the root view so that the view is detached from it.
        if (view != null) {
            val vg = view!!.parent as ViewGroup?
            vg?.removeAllViews()
        }
    }

    override fun onDestroyView() {
        if (view != null) {
            val vg = view!!.parent as ViewGroup?
            vg?.removeAllViews()
        }
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration lasts from attach to detach, so RemoveFriendBus events are received for
        // that whole span.
        EventBusHelper.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBusHelper.unregister(this)
    }

    override fun onResume() {
        // The right-icon listener is set only while this fragment is resumed and is cleared in
        // onPause, so taps go to whichever screen is in front.
        getMainActivity()?.setOnRightClickListener(this)
        super.onResume()
    }

    override fun onPause() {
        getMainActivity()?.setOnRightClickListener(null)
        super.onPause()
    }

    //----------------------------------------------------------------------------------------------
    // Interface method
    //----------------------------------------------------------------------------------------------
    override fun onRightPress(): Boolean {
        FragmentUtils.pushFragment(getMainActivity()!!, AddFriendFragment.newInstance())
        return true
    }

    /**
     * Taps on null items are ignored.
     */
    override fun onItemClick(view: View, item: PairingModel?) = if (item != null) FragmentUtils.pushFragment(getMainActivity()!!, FriendSettingFragment.newInstance(item)) else Unit

    //----------------------------------------------------------------------------------------------
    // Bus
    //----------------------------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun removeFriendBus(bus : RemoveFriendBus) {
        // Reloads from the first page so a removed friend disappears and the count is posted
        // again.
        presenter.initRequest()
    }
}
