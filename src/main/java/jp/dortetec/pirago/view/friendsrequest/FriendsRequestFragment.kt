/*
 * Shows a paged list of pending friend requests that the user can accept or reject, and opens an
 * add-friend screen from the activity's right toolbar button. setUpView binds the views, initView
 * adds the scroll and pull-to-refresh listeners, and initData creates the adapter and asks the
 * presenter for the first page. The presenter calls back into showData, which routes by request
 * type to the initial, refresh or load-more handler, updates the end-of-list flag and posts the
 * request count on the event bus. Accept and reject taps go through sendConfirm to the presenter,
 * and on success only the matching row's status is changed locally.
 */
package jp.dortetec.pirago.view.friendsrequest

import android.os.Bundle
import android.os.Handler
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.DataPairingModel
import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.api.request.ConfirmFriendRequest
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.bus.CountFriendsRequestBus
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.listener.FriendsRequestClickListener
import jp.dortetec.pirago.commons.listener.OnRightClickListener
import jp.dortetec.pirago.commons.listener.RecyclerViewLoadMoreScroll
import jp.dortetec.pirago.commons.utils.EventBusHelper
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.addfriend.AddFriendFragment
import jp.dortetec.pirago.view.friendsrequest.adapter.FriendsRequestAdapter
import jp.dortetec.pirago.view.main.MainActivity

class FriendsRequestFragment : BaseFragment(), FriendsRequestContract.View, FriendsRequestClickListener, OnRightClickListener {
    /**
     * Presses reach this method only between onResume and onPause, while this fragment is
     * registered; returning true reports the press as handled.
     */
    override fun onRightPress(): Boolean {
        FragmentUtils.pushFragment(mainActivity!!, AddFriendFragment.newInstance())
        return true
    }

    companion object {
        fun newInstance(): FriendsRequestFragment {
            val bundle = Bundle()
            val fragment = FriendsRequestFragment()
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        val TAG = "FriendsRequestFragment"
    }

    private val presenter = FriendsRequestPresenter()
    internal lateinit var rvFriendsRequest: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    internal lateinit var adapter: FriendsRequestAdapter

    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Page size used by handlerEndOfList; a page with fewer rows than this is treated as the last
     * one.
     */
    private var limit = AppConstants.DEFAULT_LIMIT
    /**
     * Gates both the creation of loadMoreListener in initView and the end-of-list update in
     * showData.
     */
    private var needLoadMore = true
    internal lateinit var loadMoreListener: RecyclerViewLoadMoreScroll

    override fun getLayoutId(): Int = R.layout.fragment_friends_request
    override fun getTitleResId(): Int = R.string.str_pairing
    override fun getRightIconId(): Int = R.drawable.ic_add_friend

    override fun setUpView() {
        super.setUpView()
        rvFriendsRequest = rootView!!.findViewById(R.id.rvFriendsRequest)
        swipeRefresh = rootView!!.findViewById(R.id.swipeRefresh)
    }

    override fun initView() {
        layoutManager = LinearLayoutManager(mainActivity!!)
        rvFriendsRequest.setHasFixedSize(true)
        rvFriendsRequest.layoutManager = layoutManager


        if (needLoadMore) {
            loadMoreListener = object : RecyclerViewLoadMoreScroll(layoutManager) {
                override fun onLoadMore() {
                    // The loading row added here is removed in both branches of
                    // onLoadMoreDataFinished.
                    adapter.addLoadingView()
                    presenter.loadMoreRequest()
                }
            }

            rvFriendsRequest.addOnScrollListener(loadMoreListener)
        }

        swipeRefresh.setOnRefreshListener {
            // Cleared again in onRefreshDataFinished once the presenter answers.
            swipeRefresh.isRefreshing = true
            presenter.refreshRequest()
        }
    }

    override fun initData() {
        adapter = FriendsRequestAdapter(activity!!)
        adapter.onClickRequestListener = this
        rvFriendsRequest.adapter = adapter
        // The adapter is attached before the first request, so the showData callback always finds
        // it.
        presenter.initRequest()
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun showData(response: DataPairingModel?, requestType: Int) {
        // A null payload is handled as a network error, and none of the list handlers run.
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
        // Runs after the type-specific handler, so its result overrides any end-of-list flag that
        // the handler set.
        if (needLoadMore) {
            handlerEndOfList(response)
        }

        // Posted on every non-null response, including refreshes and load-more pages.
        EventBusHelper.post(CountFriendsRequestBus(response.count))
    }

    override fun onRefreshDataFinished(response: DataPairingModel) {
        swipeRefresh.isRefreshing = false
        // The old rows are cleared first; with no new rows the list stays empty and is marked
        // ended.
        adapter.refreshData()

        if (response.data.isNullOrEmpty()) {
            loadMoreListener.setEndOfList(true)
        } else {
            adapter.loadInitialDataSet(response.data)
            initialResponseHandled()
        }
    }

    override fun onLoadMoreDataFinished(response: DataPairingModel) {
        if (!response.data.isNullOrEmpty()) {
            // After 200 ms the loading row is swapped for the new rows and the listener is marked
            // loaded; an empty page does the same at once without adding rows.
            Handler().postDelayed({
                adapter.removeLoadingView()
                adapter.addMoreData(response.data)
                loadMoreListener.setLoaded()
                rvFriendsRequest.post { adapter.notifyDataSetChanged() }
            }, 200)
        } else {
            adapter.removeLoadingView()
            loadMoreListener.setLoaded()
        }
    }

    override fun onInitialDataFinished(response: DataPairingModel) {
        adapter.refreshData()
        adapter.loadInitialDataSet(response.data)
    }

    override fun handlerEndOfList(response: DataPairingModel) {
        val quantity = response.data.size
        // With a limit of 20, a page of 12 rows ends the list; a full page of 20 also ends it when
        // lastPage equals currentPage.
        if (quantity == 0 || quantity < limit || response.lastPage == response.currentPage) {
            loadMoreListener.setEndOfList(true)
        } else {
            loadMoreListener.setEndOfList(false)
        }
    }

    override fun onSetLoadingState(state: Boolean) {
        presenter.setLoading(state)
    }

    override fun showProgress(requestType: Int?) {
        if (requestType != null) {
            // Only type 0 shows this progress. The initial load uses it, and confirmFriend passes
            // 0 too; refresh and load-more show the swipe indicator or the loading row instead.
            if (requestType == 0) {
                initialLoadingProgress()
            }
        }
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onException(error: Exception) {
    }

    override fun onError(message: String?) {
        val activity = mainActivity
        if (activity != null) {
            activity.alert(message)
        }
    }

    override fun showEmpty() {
    }

    override fun onResume() {
        // Registering on resume and clearing on pause keeps right-button presses from reaching
        // this fragment while it is not in front.
        mainActivity?.setOnRightClickListener(this)
        super.onResume()
    }

    override fun onPause() {
        mainActivity?.setOnRightClickListener(null)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches every child of the container that holds this fragment's view.
        if (view != null) {
            val parentView = view!!.parent as ViewGroup?
            parentView?.removeAllViews()
        }
    }

    override fun onDestroyView() {
        if (view != null) {
            val parentView = view!!.parent as ViewGroup?
            parentView?.removeAllViews()
        }
        super.onDestroyView()
    }

    override fun onRequestFriendListener(item: PairingModel, statusConfirm: Int) {
        // Status values other than 0 and 1 are ignored and send nothing.
        when(statusConfirm) {
            0 -> {
                sendConfirm(0, item)
            }

            1 -> {
                sendConfirm(1, item)
            }
        }

    }

    private fun sendConfirm(status: Int, item: PairingModel) {
        val body = ConfirmFriendRequest()
        body.email = item.email
        // Sent as a string; the presenter parses it back with toInt to report the new status.
        body.isConfirm = status.toString()

        presenter.confirmFriend(item.UID, body)
    }

    override fun confirmFriendSuccess(uID: String, statusConfirm: Int) {
        // Only the first row with a matching UID is updated; with no match the data is unchanged,
        // but the list is still redrawn.
        adapter.dataSet.firstOrNull { it?.UID == uID }?.statusConfirm = statusConfirm
        adapter.notifyDataSetChanged()
    }
}
