package jp.dortetec.pirago.commons.listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore when the first visible item is within threshold of the list end, once per
 * growth of the item count.
 */
abstract class LoadMoreListener constructor(private val linearLayoutManager: LinearLayoutManager, threshold: Int) :
    RecyclerView.OnScrollListener() {

    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var firstVisibleItem: Int = 0
    private var previousTotal = 0
    private var threshold = 0
    /**
     * Starts true, so nothing loads until the first items arrive and raise the count above
     * previousTotal.
     */
    private var loading = true
    private var isEndOfList = false

    init {
        // A zero or negative threshold falls back to VISIBLE_THRESHOLD.
        this.threshold = if (threshold > 0) threshold else VISIBLE_THRESHOLD
    }

    fun setLoadingFlag(isLoading: Boolean) {
        loading = isLoading
    }

    fun setEndOfList(isEndOfList: Boolean) {
        this.isEndOfList = isEndOfList
    }

    /**
     * Raised when scroll changed from current scroll position
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (isEndOfList) return
        visibleItemCount = recyclerView.childCount
        totalItemCount = linearLayoutManager.itemCount
        firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()

        if (loading) {
            // Loading clears only when the item count grows; a page with no new items keeps it
            // true until resetLoadMore or setLoadingFlag(false).
            if (totalItemCount > previousTotal) {
                loading = false
                previousTotal = totalItemCount
            }
        }
        // Example: 50 items, 8 visible and the first at 32 with threshold 10 give 42 <= 42, so it
        // loads.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + threshold) {
            loading = true
            onLoadMore()
        }
    }

    /**
     * On need to load more. You can either invoke [setLoadingFlag]
     * to add data progress flag if using default RecyclerView Adapter
     * or needed actions when load more triggered if use custom adapter
     */
    abstract fun onLoadMore()

    /**
     * Lets the next scroll trigger a load at once, as after a refresh.
     */
    fun resetLoadMore() {
        previousTotal = 0
        loading = false
    }

    companion object {
        const val VISIBLE_THRESHOLD = 10
    }
}
