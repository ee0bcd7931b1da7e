/*
 * Shows a paged, searchable FAQ list, with pull-to-refresh, an empty-state view and a detail
 * screen on tap. initData builds the adapter and starts the first request. The presenter answers
 * through showProgress, hideProgress, showData and onError. showData picks a refresh, load-more or
 * initial handler from the request type, then updates the end-of-list flag. The adapter is set
 * only in initData, so the scroll listener and the result callbacks depend on initData having run.
 */
package jp.dortetec.pirago.view.faq

import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.FAQModel
import jp.dortetec.pirago.commons.api.model.FAQsModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.hideKeyboard
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemClick
import jp.dortetec.pirago.commons.listener.RecyclerViewLoadMoreScroll
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.faq.adapter.FAQAdapter
import jp.dortetec.pirago.view.faqdetail.FAQDetailFragment
import jp.dortetec.pirago.view.main.MainActivity

class FAQFragment : BaseFragment(), FAQContract.View {

    /**
     * Created with the fragment; it is attached in initializePresenter and detached in onDestroy.
     */
    var presenter: FAQPresenter = FAQPresenter()

    /**
     * Assigned only in initData; onLoadMore and every result handler use it without a check.
     */
    lateinit var adapter: FAQAdapter

    private var layoutManager: LinearLayoutManager? = null

    private var swipeRefresh: SwipeRefreshLayout? = null

    internal var rvFaq: RecyclerView? = null

    internal var loadMoreListener: RecyclerViewLoadMoreScroll? = null

    private var viewNone: LinearLayout? = null

    private var viewSearch: LinearLayout? = null

    private var edtSearch: TextView? = null

    private var btnSearch: ImageView? = null

    private var tvMessenger: TextView? = null

    /**
     * Nothing in this class changes it, so the load-more listener is installed and the end-of-list
     * flag is updated after every non-null result.
     */
    private var needLoadMore = true

    /**
     * The last submitted search text. An empty value selects the plain no-FAQ message in
     * showEmptyMessage.
     */
    private var textSearch = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_faq
    }

    override fun getTitleResId(): Int {
        return R.string.str_title_faq
    }

    override fun setUpView() {
        super.setUpView()
        // The list is looked up under the id rvNotification. Every view field can be null, so each
        // later use goes through a safe call.
        rvFaq = rootView?.findViewById(R.id.rvNotification)
        swipeRefresh = rootView?.findViewById(R.id.swipeRefresh)
        viewNone = rootView?.findViewById(R.id.viewNone)
        viewSearch = rootView?.findViewById(R.id.viewSearch)
        edtSearch = rootView?.findViewById(R.id.edtSearch)
        tvMessenger = rootView?.findViewById(R.id.tvMessenger)
        btnSearch = rootView?.findViewById(R.id.btnSearch)
    }

    override fun initView() {
        layoutManager = LinearLayoutManager(activity)
        rvFaq?.setHasFixedSize(true)
        rvFaq?.layoutManager = layoutManager
        // layoutManager was assigned just above, so the null check only guards the `!!` that
        // follows.
        if (needLoadMore && layoutManager != null) {
            loadMoreListener = object : RecyclerViewLoadMoreScroll(layoutManager!!) {
                override fun onLoadMore() {
                    // The loading row is added before the request, so onLoadMoreDataFinished
                    // always has a row to remove, whatever the result.
                    adapter.addLoadingView()
                    presenter.loadMoreRequest()
                }
            }
            rvFaq?.addOnScrollListener(loadMoreListener!!)
        }
        swipeRefresh?.setOnRefreshListener {
            // The indicator is cleared again in showData and onError.
            swipeRefresh?.isRefreshing = true
            presenter.refreshRequest()
        }
        edtSearch?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                btnSearch?.performClick()
                return@setOnEditorActionListener true
            }
            false
        }
        btnSearch?.setOnClickListener {
            mainActivity?.hideKeyboard()
            // The text is kept here as well, so showEmptyMessage can choose the no-search-results
            // message.
            textSearch = edtSearch?.text.toString()
            // request() passes search to getListFAQ, so it is set before the refresh is triggered.
            presenter.search = textSearch
            presenter.refreshRequest()
        }
    }

    override fun initData() {
        // Throws if the fragment is not attached to a MainActivity.
        adapter = FAQAdapter(mainActivity!!)
        adapter.setOnRecyclerViewItemClick(onRecyclerViewItemClick)
        rvFaq?.adapter = adapter
        // request() first calls showProgress with the presenter's requestType.
        presenter.request()
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun showProgress(type: Int?) {
        // Only type 0 shows the initial loading progress. Refresh and load more rely on the swipe
        // indicator or the loading row.
        if (type == 0) {
            initialLoadingProgress()
        }
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onException(error: Exception) {
        showEmptyMessage(true)
    }

    override fun onError(message: String?) {
        // The server message comes from a response whose code is not 200.
        mainActivity?.alert(message)
        swipeRefresh?.isRefreshing = false
        showEmptyMessage(true)
    }

    override fun showEmpty() {
        showEmptyMessage(true)
    }

    override fun showData(model: FAQsModel?, requestType: Int) {
        swipeRefresh?.isRefreshing = false
        // A null payload shows the empty view and the network-error state, and skips the
        // end-of-list update.
        if (model == null) {
            viewNone?.visibility = View.VISIBLE
            initialNetworkError()
            return
        }
        // 1: refresh, 2: load more, anything else: initial load
        when (requestType) {
            1 -> onRefreshDataFinished(model)
            2 -> onLoadMoreDataFinished(model)
            else -> onInitialDataFinished(model)
        }
        if (needLoadMore) {
            handlerEndOfList(model)
        }
    }

    override fun onRefreshDataFinished(model: FAQsModel) {
        swipeRefresh?.isRefreshing = false
        // The old items are cleared first, so an empty refresh leaves the list empty behind the
        // empty view.
        adapter.refreshData()
        if (model.results.isNullOrEmpty()) {
            showEmptyMessage(true)
        } else {
            showEmptyMessage(false)
            adapter.loadInitialDataSet(model.results)
            initialResponseHandled()
        }
    }

    override fun onLoadMoreDataFinished(model: FAQsModel) {
        if (!model.results.isNullOrEmpty()) {
            // The 200 ms delay keeps the loading row visible briefly before it is swapped for the
            // new items. An empty page only drops the loading row.
            Handler().postDelayed({
                adapter.removeLoadingView()
                adapter.addMoreData(model.results)
                // The listener can fire onLoadMore again only after setLoaded.
                loadMoreListener?.setLoaded()
                // The full redraw is posted so it runs after the current layout pass.
                rvFaq?.post {
                    adapter.notifyDataSetChanged()
                }
            }, 200)
        } else {
            adapter.removeLoadingView()
            loadMoreListener?.setLoaded()
        }
    }

    override fun onInitialDataFinished(model: FAQsModel) {
        // An empty first page shows the empty view but still resets the adapter.
        showEmptyMessage(model.results.size == 0)
        adapter.refreshData()
        adapter.loadInitialDataSet(model.results)
    }

    override fun handlerEndOfList(model: FAQsModel) {
        val numberItems = model.results.size
        // For example, if DEFAULT_LIMIT were 20, a page of 7 items marks the end of the list,
        // while a full page of 20 allows another load-more.
        if (numberItems == 0 || numberItems < AppConstants.DEFAULT_LIMIT) {
            loadMoreListener?.setEndOfList(true)
        } else {
            loadMoreListener?.setEndOfList(false)
        }
    }

    override fun onSetLoadingState(isLoading: Boolean) {
        // The presenter's isLoading is cleared only from handleResponse after showData.
        presenter.isLoading = isLoading
    }

    /**
     * Shows or hides the empty-state view, with a message that depends on
     * whether a search text is set.
     *
     * @param isShow whether the empty-state view is shown
     */
    private fun showEmptyMessage(isShow: Boolean) {
        if (textSearch == "") {
            // The message is set even when the view is hidden, so it is correct the next time the
            // view is shown.
            tvMessenger?.text = resources.getString(R.string.str_no_faq)
        } else {
            tvMessenger?.text = resources.getString(R.string.str_no_search_faq)
        }
        if (isShow) {
            viewNone?.visibility = View.VISIBLE
        } else {
            viewNone?.visibility = View.GONE
        }
    }

    private val onRecyclerViewItemClick = object : OnRecyclerViewItemClick<FAQModel> {
        override fun onItemClick(view: View, item: FAQModel?) {
            // Null items are ignored. Otherwise the FAQ detail screen is pushed onto MainActivity.
            if (item != null) FragmentUtils.pushFragment(
                mainActivity!!, FAQDetailFragment.newInstance(item)
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // request() keeps its subscription in compositeDisposable, and responses reach the
        // fragment only through the presenter's view. Unsubscribing before detaching stops late
        // results.
        presenter.unSubscribe()
        presenter.detachView()
    }

    companion object {
        @JvmStatic
        val TAG: String = "FAQFragment"

        fun newInstance(): FAQFragment {
            return FAQFragment()
        }
    }
}
