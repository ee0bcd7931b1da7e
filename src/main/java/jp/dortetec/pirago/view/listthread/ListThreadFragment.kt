/*
 * Shows a paged, searchable list of threads in a RecyclerView and turns user actions into requests
 * on ListThreadPresenter. initView wires up scroll-based paging, the search field, pull-to-refresh
 * and the go-to-top button, and initData creates the adapter and makes the first request. The
 * presenter answers through showData with a request type. showData passes the page to the refresh,
 * load-more or initial handler, then handlerEndOfList decides whether paging stays open. Event bus
 * handlers, registered from onAttach to onDetach, update rows in the adapter's data set in place,
 * and a post event marks the list for reload on the next resume.
 */
package jp.dortetec.pirago.view.listthread

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.DataListThreadModel
import jp.dortetec.pirago.commons.api.model.LikeDataModel
import jp.dortetec.pirago.commons.api.model.ThreadModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.bus.AddCommentThreadBus
import jp.dortetec.pirago.commons.bus.DeleteThreadBus
import jp.dortetec.pirago.commons.bus.LikeThreadBus
import jp.dortetec.pirago.commons.bus.PostThreadBus
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.hideKeyboard
import jp.dortetec.pirago.commons.listener.LikeThreadClickListener
import jp.dortetec.pirago.commons.listener.LoadMoreListener
import jp.dortetec.pirago.commons.listener.OnRightClickListener
import jp.dortetec.pirago.commons.listener.UserClickListener
import jp.dortetec.pirago.commons.utils.EventBusHelper
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.addthread.AddThreadFragment
import jp.dortetec.pirago.view.listthread.adapter.ListThreadAdapter
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.threaddetail.ThreadDetailFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the contract view and three listener interfaces so the presenter, adapter and main
 * activity can all call back into this fragment.
 */
class ListThreadFragment : BaseFragment(), ListThreadContract.View, LikeThreadClickListener,
        OnRightClickListener, UserClickListener {
    private lateinit var edtSearchThread: EditText
    /**
     * Handed to the presenter in initData, so it sets the sort key for every request this fragment
     * makes.
     */
    private var orderBy = "updated_at"
    /**
     * Compared with each page's size in handlerEndOfList; a page shorter than this ends paging.
     */
    private var limit = AppConstants.DEFAULT_LIMIT
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var rvListThread: RecyclerView
    private lateinit var loadMoreListener: LoadMoreListener
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var imvGoTop: ImageView
    private lateinit var adapter: ListThreadAdapter
    /**
     * Gates both creating the scroll listener in initView and the end-of-list check in showData.
     */
    private var needLoadMore = true
    /**
     * Set from PostThreadBus and used up in onResume.
     */
    private var isReload = false
    /**
     * Set by an IME search and never cleared here, so every later empty initial load also shows
     * the no-data alert.
     */
    private var isSearch = false
    var presenter = ListThreadPresenter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_thread
    }

    override fun getRightIconId(): Int {
        return R.drawable.ic_plus_around
    }

    override fun getTitleResId(): Int {
        return R.string.str_chat_everyone
    }

    override fun setUpView() {
        // The lateinit views bound here must exist before initView or the presenter callbacks
        // touch them.
        edtSearchThread = rootView!!.findViewById(R.id.edtSearchThread)
        rvListThread = rootView!!.findViewById(R.id.rvListThread)
        swipeRefresh = rootView!!.findViewById(R.id.swipeRefresh)
        imvGoTop = rootView!!.findViewById(R.id.imvGoTop)
    }

    override fun initView() {
        layoutManager = LinearLayoutManager(mainActivity!!)
        rvListThread.setHasFixedSize(true)
        rvListThread.layoutManager = layoutManager
        if (needLoadMore) {
            // onLoadMore asks the presenter for the next page once the listener's visible
            // threshold is reached.
            loadMoreListener = object : LoadMoreListener(layoutManager, LoadMoreListener.VISIBLE_THRESHOLD) {
                override fun onLoadMore() {
                    presenter.loadMoreRequest()
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The go-to-top button's visibility is recomputed on every scroll event from
                    // the first visible row.
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    showGoToTop(firstVisibleItemPosition)
                }
            }
            rvListThread.addOnScrollListener(loadMoreListener)
        }
        edtSearchThread.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Non-empty text shows the clear icon at the end edge, and each such change installs a
            // fresh touch listener in place of the old one.
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    if (editable.isNotEmpty()) {
                        edtSearchThread.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_search, 0, R.drawable.ic_clear_search, 0)
                        // A tap on the clear icon at the right edge resets the search
                        edtSearchThread.setOnTouchListener { _, event ->
                            when (event.action) {
                                MotionEvent.ACTION_UP -> {
                                    if (edtSearchThread.text.length > 0) {
                                        // Example: with a right edge of 1000 and a 48-px clear
                                        // icon, an ACTION_UP at rawX 952 or more counts as a tap
                                        // on the icon.
                                        if (event.rawX >= edtSearchThread.right - edtSearchThread.compoundDrawables[2].bounds.width()) {
                                            edtSearchThread.setText("")
                                            edtSearchThread.clearFocus()
                                            // The presenter's search is cleared before initRequest
                                            // so the reload fetches the unfiltered list.
                                            presenter.search = ""
                                            presenter.initRequest()
                                            hideKeyboard()
                                            return@setOnTouchListener true
                                        }
                                    }
                                }
                            }
                            // Returning false leaves other touches, such as cursor placement and
                            // focus, to the EditText.
                            return@setOnTouchListener false
                        }
                    } else {
                        // The touch listener stays installed, but the length check above makes it
                        // do nothing while the text is empty.
                        edtSearchThread.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0)
                    }
                }
            }
        })
        // Only the IME search action is consumed. The query is trimmed, so "  cat " is sent as
        // "cat", and other actions return false to keep their default handling.
        edtSearchThread.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val stringSearch = edtSearchThread.text.toString()
                presenter.search = stringSearch.trim()
                presenter.initRequest()
                edtSearchThread.clearFocus()
                isSearch = true
                hideKeyboard()
                return@setOnEditorActionListener true
            }
            false
        }
        swipeRefresh.setOnRefreshListener {
            swipeRefresh.isRefreshing = true
            // Paging state is reset before the refresh request so scrolling can load pages again
            // after a pull-to-refresh.
            loadMoreListener.resetLoadMore()
            presenter.refreshRequest()
        }

        imvGoTop.setOnClickListener {
            rvListThread.layoutManager?.scrollToPosition(0)
        }
    }

    private fun showGoToTop(firstPos: Int) {
        if (firstPos > 0) {
            imvGoTop.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the button's layout space reserved at the top.
            imvGoTop.visibility = View.INVISIBLE
        }
    }

    override fun initData() {
        adapter = ListThreadAdapter(activity!!)
        rvListThread.adapter = adapter
        // This fragment receives like taps and avatar taps from the adapter's rows.
        adapter.likeThreadListener = this
        adapter.userClickListener = this
        presenter.orderBy = orderBy
        presenter.initRequest()
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun showEmpty() {

    }

    override fun showData(response: DataListThreadModel?, requestType: Int) {
        // A null response is reported as a network error, and no handler runs.
        if (response == null) {
            initialNetworkError()
            return
        }
        // Type 1 is a refresh, 2 is a load-more, and any other value, such as 0, is treated as the
        // initial load.
        when (requestType) {
            1 -> onRefreshDataFinished(response)
            2 -> onLoadMoreDataFinished(response)
            else -> onInitialDataFinished(response)
        }
        // Runs after whichever handler was chosen, so every successful page updates the
        // end-of-list state.
        if (needLoadMore) handlerEndOfList(response)
    }

    override fun onException(error: Exception) {

    }

    override fun onRefreshDataFinished(response: DataListThreadModel) {
        swipeRefresh.isRefreshing = false
        // The adapter is cleared before refilling. An empty refresh leaves the list empty and
        // closes paging.
        adapter.refreshData()
        if (response.data.isNullOrEmpty()) {
            loadMoreListener.setEndOfList(true)
        } else {
            adapter.loadInitialDataSet(response.data)
            initialResponseHandled()
        }
    }

    override fun onLoadMoreDataFinished(response: DataListThreadModel) {
        // Empty pages append nothing; handlerEndOfList then decides that paging is over.
        if (!response.data.isNullOrEmpty()) {
            adapter.loadMore(response.data)
        }
    }

    override fun onInitialDataFinished(response: DataListThreadModel) {
        // The list is replaced even when the result is empty. The alert appears only once a search
        // has been submitted.
        adapter.refreshData()
        adapter.loadInitialDataSet(response.data)
        if (isSearch) {
            if (response.data.isNullOrEmpty()) {
                if (mainActivity != null) {
                    mainActivity!!.alert(resources.getString(R.string.str_no_data_thread))
                }
            }
        }
    }

    override fun handlerEndOfList(response: DataListThreadModel) {
        val size = response.data.size
        when {
            // If limit were 20, a page of 15, an empty page, or a page whose lastPage equals
            // currentPage closes paging. A full page of 20 on page 2 of 5 keeps it open.
            size == 0 || size < limit || response.lastPage == response.currentPage -> {
                adapter.setHasMoreData(false)
                loadMoreListener.setEndOfList(true)
            }
            else -> {
                adapter.setHasMoreData(true)
                loadMoreListener.setEndOfList(false)
            }
        }
    }

    override fun onSetLoadingState(state: Boolean) {
        // The presenter and the scroll listener are given the same loading flag so both hold the
        // same state.
        presenter.setLoading(state)
        loadMoreListener.setLoadingFlag(state)
    }

    override fun showProgress(type: Int?) {
        // Only type 0 shows the initial progress view; other types show nothing here.
        if (type == 0) {
            initialLoadingProgress()
        }
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onError(message: String?) {
        if (mainActivity != null) {
            mainActivity!!.alert(message)
        }
        // Stops the refresh spinner so that a failed pull-to-refresh does not leave it running.
        swipeRefresh.isRefreshing = false
    }

    override fun onResume() {
        if (mainActivity != null) {
            // The plus button is routed here only while this fragment is resumed; onPause clears
            // it.
            mainActivity!!.setOnRightClickListener(this)
        }
        super.onResume()
        if (isReload) {
            // Once: later returns keep the place in the list.
            isReload = false
            // The list returns to the top before the fresh initial request replaces its contents.
            rvListThread.smoothScrollToPosition(0)
            presenter.initRequest()
        }
    }

    override fun onPause() {
        if (mainActivity != null) {
            mainActivity!!.setOnRightClickListener(null)
        }
        super.onPause()
    }

    override fun itemOnClickListener(item: ThreadModel) {
        FragmentUtils.pushFragment(mainActivity!!, ThreadDetailFragment.newInstance(item.id))
    }


    override fun likeThreadOnClickListener(id: Int) {
        presenter.postLike(id)
    }

    override fun postLikeSuccess(id: Int, data: LikeDataModel) {
        // Only the row with the matching id is changed, and an unknown id changes nothing. The
        // whole list is then redrawn.
        adapter.dataSet.firstOrNull { it.id == id }?.hasLike = data.hasLike
        adapter.dataSet.firstOrNull { it.id == id }?.likesCount = data.likeCount
        adapter.notifyDataSetChanged()
    }

    override fun onRightPress(): Boolean {
        FragmentUtils.pushFragment(mainActivity!!, AddThreadFragment.newInstance(0))
        return true
    }

    companion object {
        @JvmStatic
        val TAG = "ListThreadFragment"

        fun newInstance(): ListThreadFragment {
            val args = Bundle()
            val fragment = ListThreadFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Bus handlers run on the main thread while the fragment is attached, even when it is not
     * resumed.
     */
    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addThreadBus(bus: PostThreadBus) {
        // The flag is assigned rather than set to true, so a later event whose isPost is false
        // cancels a pending reload.
        isReload = bus.isPost
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteThreadBus(bus: DeleteThreadBus) {
        // The first row with the deleted id is removed; an id not in the list is ignored.
        val thread = adapter.dataSet.firstOrNull { it.id == bus.idThread }
        if (null != thread) {
            adapter.removeItem(thread)
            adapter.notifyDataSetChanged()
        }
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likeThreadBus(bus: LikeThreadBus) {
        val thread = adapter.dataSet.firstOrNull { it.id == bus.id }
        if (null != thread) {
            // The counts are copied from the event data instead of being fetched again.
            thread.likesCount = bus.data.likeCount
            thread.hasLike = bus.data.hasLike
            adapter.notifyDataSetChanged()
        }
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addCommentThreadBus(bus: AddCommentThreadBus) {
        val thread = adapter.dataSet.firstOrNull { it.id == bus.id }
        if (null != thread) {
            // Each event adds exactly one to the local comment count; nothing is fetched again.
            thread.commentsCount += 1
            adapter.notifyDataSetChanged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration is paired with unregister in onDetach so the bus holds this fragment only
        // while it is attached.
        EventBusHelper.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBusHelper.unregister(this)
    }

    override fun avatarOnClickListener(idUser: String, urlAvatar: String, userName: String) {
        // The tap is ignored when no MainActivity is attached.
        if (mainActivity != null) {
            mainActivity!!.showInfoUser(idUser, urlAvatar, userName)
        }
    }

}
