/*
 * Lets the user search for other users by text, page through the results and act on each row: send
 * a friend request, or accept or decline one received. The search box and the scroll listener
 * start requests on AddFriendPresenter. Its answers come back through showData, which picks
 * initial, refresh or load-more handling by request type and then decides whether more pages
 * remain. Row buttons reach this fragment through FriendsRequestClickListener, and each server
 * answer either reruns the search or changes one row in place. The adapter is built in initData,
 * and the listeners set in initView use it only when they fire.
 */
package jp.dortetec.pirago.view.addfriend

import android.os.Bundle
import android.os.Handler
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.DataPairingModel
import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.api.request.ConfirmFriendRequest
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.hideKeyboard
import jp.dortetec.pirago.commons.listener.FriendsRequestClickListener
import jp.dortetec.pirago.commons.listener.RecyclerViewLoadMoreScroll
import jp.dortetec.pirago.view.addfriend.adapter.AddFriendAdapter
import jp.dortetec.pirago.view.addfriend.adapter.viewholder.AddFriendViewHolder

/**
 * Finds users by text and sends them a friend request, or answers the one they sent.
 */
class AddFriendFragment : BaseFragment(), AddFriendContract.View, FriendsRequestClickListener {

    companion object {
        @JvmStatic
        val TAG = "AddFriendFragment"

        fun newInstance(): AddFriendFragment {
            val fragment = AddFriendFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    private val presenter = AddFriendPresenter()
    private lateinit var edtSearch: EditText
    private lateinit var rvAddFriend: RecyclerView
    private lateinit var adapter: AddFriendAdapter
    private lateinit var loadMoreListener: RecyclerViewLoadMoreScroll
    private val limit = AppConstants.DEFAULT_LIMIT

    override fun getLayoutId(): Int = R.layout.fragment_add_friend
    override fun getTitleResId(): Int = R.string.str_add_friend

    override fun setUpView() {
        super.setUpView()
        edtSearch = rootView!!.findViewById(R.id.edtSearch)
        rvAddFriend = rootView!!.findViewById(R.id.rvAddFriend)
    }

    override fun initView() {
        val layoutManager = LinearLayoutManager(mainActivity!!)
        rvAddFriend.layoutManager = layoutManager
        // A scroll near the end first adds a loading row, then asks the presenter for the next
        // page; that row goes when onLoadMoreDataFinished runs.
        loadMoreListener = object : RecyclerViewLoadMoreScroll(layoutManager) {
            override fun onLoadMore() {
                adapter.addLoadingView()
                presenter.loadMoreRequest()
            }
        }
        rvAddFriend.addOnScrollListener(loadMoreListener)
        // A search runs from the keyboard's search key; an empty text finds no one.
        edtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                presenter.search = edtSearch.text.toString().trim()
                if (presenter.search.isEmpty()) adapter.refreshData() else presenter.initRequest()
                true
            } else false
        }
    }

    override fun initData() {
        adapter = AddFriendAdapter(mainActivity!!)
        adapter.onClickRequestListener = this
        rvAddFriend.adapter = adapter
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun onRequestFriendListener(item: PairingModel, statusConfirm: Int) {
        // SEND_REQUEST (2) asks the user. Any other code answers their request and is sent as its
        // string, so 1 goes as "1" and 0 as "0".
        if (statusConfirm == AddFriendViewHolder.SEND_REQUEST) {
            presenter.sendFriendRequest(item.UID, item.email)
        } else {
            presenter.confirmFriend(item.UID, ConfirmFriendRequest(item.email, statusConfirm.toString()))
        }
    }

    /**
     * The search runs again, so the row shows the request as the server now holds it.
     */
    override fun sendFriendSuccess(uID: String) {
        presenter.initRequest()
    }

    override fun confirmFriendSuccess(uID: String, statusConfirm: Int) {
        // Only the first row with this UID changes, and the view holder then shows the accepted
        // text for 1 or the declined text for 0 instead of the buttons. With no matching row
        // nothing changes, but the list is still redrawn.
        adapter.dataSet.firstOrNull { it.UID == uID }?.statusConfirm = statusConfirm
        adapter.notifyDataSetChanged()
    }

    override fun showData(response: DataPairingModel?, requestType: Int) {
        if (response == null) return
        // requestType 1 and the default both replace the list, while 2 appends a page; a null
        // response is dropped before any of these.
        when (requestType) {
            1 -> onRefreshDataFinished(response)
            2 -> onLoadMoreDataFinished(response)
            else -> onInitialDataFinished(response)
        }
        handlerEndOfList(response)
    }

    override fun onInitialDataFinished(response: DataPairingModel) {
        adapter.refreshData()
        adapter.loadInitialDataSet(response.data)
    }

    override fun onRefreshDataFinished(response: DataPairingModel) {
        onInitialDataFinished(response)
    }

    override fun onLoadMoreDataFinished(response: DataPairingModel) {
        // The loading row goes on the next message (addLoadingView posts it), so it is taken off
        // after that.
        Handler().post {
            adapter.removeLoadingView()
            adapter.addMoreData(response.data)
            loadMoreListener.setLoaded()
        }
    }

    override fun handlerEndOfList(response: DataPairingModel) {
        // The end is reached when a page holds fewer rows than limit or when the server reports
        // the current page as the last. For example, page 3 of 3 ends the list even when it is
        // full.
        loadMoreListener.setEndOfList(response.data.size < limit || response.lastPage == response.currentPage)
    }

    override fun onSetLoadingState(state: Boolean) {
        presenter.setLoading(state)
    }

    override fun showProgress(type: Int?) {
        // Only type 0, the first load, shows the fragment's progress; other types show nothing
        // here, though hideProgress always clears it.
        if (type == 0) initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onError(message: String?) {
        mainActivity?.alert(message)
    }

    override fun onException(error: Exception) {
    }

    override fun showEmpty() {
    }
}
