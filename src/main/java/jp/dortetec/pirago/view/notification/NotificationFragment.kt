/*
 * Shows the paged notification list and marks items read. Setup finds the views and wires a
 * vertical RecyclerView with a scroll-driven load-more listener and pull-to-refresh. It then
 * builds the adapter and asks the presenter for the first page. The presenter answers through
 * showData, which routes by request type to initial, refresh or load-more handling and then
 * decides whether more pages exist. Tapping an item opens a dialog and requests a read; the
 * toolbar's right icon requests reading all, and readNotificationSuccess updates the adapter's
 * items in place once the server confirms.
 */
package jp.dortetec.pirago.view.notification

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.NotificationDataModel
import jp.dortetec.pirago.commons.api.model.NotificationModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.listener.LoadMoreListener
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemClick
import jp.dortetec.pirago.commons.listener.OnRightClickListener
import jp.dortetec.pirago.view.dialog.NotificationDialog
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.notification.adapter.NotificationAdapter

class NotificationFragment : BaseFragment(), NotificationContract.View, OnRightClickListener {
    companion object {
        @JvmStatic
        val TAG = "NotificationFragment"
        fun newInstance(): NotificationFragment = NotificationFragment()
    }

    private var rvNotification: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var viewNotificationNone: LinearLayout? = null
    private var adapter: NotificationAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var loadMoreListener: LoadMoreListener? = null
    /**
     * Created eagerly and attached to this view in initializePresenter; every list and read
     * request goes through it.
     */
    var presenter = NotificationPresenter()
    /**
     * Nothing in this class changes it, so the load-more listener is always built and the
     * end-of-list check runs after every non-null response.
     */
    private var needLoadMore = true
    /**
     * Page size that handlerEndOfList compares against each response's item count.
     */
    private var limit = AppConstants.DEFAULT_LIMIT

    override fun setUpView() {
        super.setUpView()
        rvNotification = rootView?.findViewById(R.id.rvNotification)
        swipeRefresh = rootView?.findViewById(R.id.swipeRefresh)
        viewNotificationNone = rootView?.findViewById(R.id.viewNotificationNone)
    }

    override fun initView() {
        // Initialize a vertical linear layoutManager
        layoutManager = LinearLayoutManager(activity)
        rvNotification?.setHasFixedSize(true)
        rvNotification?.layoutManager = layoutManager

        // Add listener for implementing load more auto
        if (needLoadMore && layoutManager != null) {
            // onLoadMore is overridden here to ask the presenter for the next page when the
            // listener reports the user has scrolled near the end.
            loadMoreListener = object : LoadMoreListener(layoutManager!!, LoadMoreListener.VISIBLE_THRESHOLD) {
                override fun onLoadMore() {
                    presenter.loadMoreRequest()
                }
            }
            rvNotification?.addOnScrollListener(loadMoreListener!!)
        }
        swipeRefresh?.setOnRefreshListener {
            swipeRefresh?.isRefreshing = true
            // Resetting the listener before refreshing clears its load-more state, since the list
            // is about to be reloaded.
            loadMoreListener?.resetLoadMore()
            presenter.refreshRequest()
        }
    }

    override fun initData() {
        // activity!! requires the fragment to be attached. The adapter is set on the RecyclerView
        // before the first request, so the response handlers find it in place.
        adapter = NotificationAdapter(activity!!).apply {
            // The fragment's listener: inside apply the adapter's own property has the same name.
            setOnRecyclerViewItemClick(this@NotificationFragment.onRecyclerViewItemClick)
        }
        rvNotification?.adapter = adapter
        presenter.request()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_notification;
    }

    override fun getTitleResId(): Int {
        return R.string.str_title_notification
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun showProgress(type: Int?) {
        // 0 is the initial request
        if (type == 0) initialLoadingProgress()
    }

    override fun hideProgress() {
        // Both presenter response handlers call this, so either a list response or a read response
        // ends the initial loading state.
        initialResponseHandled()
    }

    /**
     * A failure only reveals the empty-state view; the list already shown is left as it is.
     */
    override fun onException(error: Exception) {
        viewNotificationNone?.visibility = View.VISIBLE
    }

    override fun onError(message: String?) {
        viewNotificationNone?.visibility = View.VISIBLE
    }

    override fun showEmpty() {
        viewNotificationNone?.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // The right toolbar icon is bound to this fragment only while it is resumed, and cleared
        // again in onPause.
        getMainActivity()?.setOnRightClickListener(this)
    }

    override fun onPause() {
        super.onPause()
        getMainActivity()?.setOnRightClickListener(null)
    }

    private val onRecyclerViewItemClick = object : OnRecyclerViewItemClick<NotificationModel>{
        override fun onItemClick(view: View, item: NotificationModel?) {
            // The dialog opens at once, but the row is marked read only after
            // readNotificationSuccess gets the server's confirmation.
            val dialog = NotificationDialog.newInstance(item!!)
            dialog.show(getMainActivity()?.supportFragmentManager!!, NotificationDialog.TAG)
            // The numeric id is sent as a string, and readNotificationSuccess later parses it back
            // with toInt.
            presenter.readNotification(item.id.toString())
        }
    }

    override fun getRightIconId(): Int {
        return R.drawable.ic_check_all
    }

    override fun onRightPress(): Boolean {
        // "all" is the value readNotificationSuccess checks for to mark every loaded item read.
        presenter.readNotification("all")
        return true
    }

    override fun showData(response: NotificationDataModel?, requestType: Int) {
        swipeRefresh?.isRefreshing = false
        // A null payload is shown as a network error, not as an empty list.
        if(response == null){
            initialNetworkError()
        }else{
            // 1 is a refresh, 2 a load more, anything else the initial load
            when(requestType){
                1 -> onRefreshDataFinished(response)
                2 -> onLoadMoreDataFinished(response)
                else -> onInitialDataFinished(response)
            }
            // This runs after the data is applied, so for every response, including an empty
            // refresh, the final end-of-list state comes from this check.
            if(needLoadMore) handlerEndOfList(response)
            if(response.data.isNullOrEmpty()){
                viewNotificationNone?.visibility = View.VISIBLE
            } else {
                viewNotificationNone?.visibility = View.GONE
            }
        }
    }

    override fun onRefreshDataFinished(response: NotificationDataModel) {
        swipeRefresh?.isRefreshing = false
        // The adapter is cleared first, so a refresh replaces the list instead of appending; an
        // empty refresh leaves the list empty and stops load more.
        adapter?.refreshData()
        if(response.data.isNullOrEmpty()){
            loadMoreListener?.setEndOfList(true)
        } else {
            adapter?.loadInitialDataSet(response.data)
            initialResponseHandled()
        }
    }

    override fun onLoadMoreDataFinished(response: NotificationDataModel) {
        // An empty page adds nothing; handlerEndOfList then ends the list.
        if (!response.data.isNullOrEmpty()) {
            adapter?.loadMore(response.data)
        }
    }

    override fun onInitialDataFinished(response: NotificationDataModel) {
        adapter?.refreshData()
        adapter?.loadInitialDataSet(response.data)
    }

    override fun handlerEndOfList(response: NotificationDataModel) {
        val fetchedItemsCount = response.data.size
        // More pages are assumed only when the page is non-empty, full and not the last. With a
        // limit of 10, 10 items on page 1 of 3 keep load more on, while 7 items, or 10 items on
        // page 3 of 3, end it.
        if (fetchedItemsCount != 0 && fetchedItemsCount >= limit && response.lastPage!=response.currentPage) {
            adapter?.setHasMoreData(true)
            loadMoreListener?.setEndOfList(false)
        } else {
            adapter?.setHasMoreData(false)
            loadMoreListener?.setEndOfList(true)
        }
    }

    override fun onSetLoadingState(state: Boolean) {
        // Keeps the presenter's loading flag and the scroll listener's flag in step; the presenter
        // clears both after each successful list response.
        presenter.setLoading(state)
        loadMoreListener?.setLoadingFlag(state)
    }

    override fun readNotificationSuccess(id: String) {
        val dataSet = adapter?.dataSet
        dataSet?.let {
            // Marking all triggers one full redraw, since every row may change.
            if(id == "all"){
                dataSet.forEach {
                    it.read=1
                }
                adapter?.notifyDataSetChanged()
            }else{
                // Any other id is parsed as an Int. Only the first item with that id is marked and
                // redrawn, and an id not in the loaded list changes nothing.
                val notificationId = id.toInt()
                for (pos in 0 until dataSet.size) {
                    if (dataSet[pos].id == notificationId) {
                        dataSet[pos].read = 1
                        adapter?.notifyItemChanged(pos)
                        return
                    }
                }
            }
        }
    }
}
