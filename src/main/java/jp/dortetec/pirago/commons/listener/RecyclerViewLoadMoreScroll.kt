/*
 * Calls onLoadMore when a downward scroll brings the last visible item within five positions of
 * the end of the list, for staggered-grid, grid or linear layouts. After it fires, isLoading
 * blocks further calls until setLoaded is called. setEndOfList(true) stops all checks until it is
 * cleared.
 */
package jp.dortetec.pirago.commons.listener

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class RecyclerViewLoadMoreScroll constructor(mLayoutManager: RecyclerView.LayoutManager) : RecyclerView.OnScrollListener() {

    private var visibleThreshold = 5
    private var lastVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    private var isLoading = false
    private var isEndOfList = false
    private val mLayoutManager: RecyclerView.LayoutManager = mLayoutManager

    fun setLoaded() {
        isLoading = false
    }

    /**
     * True while a load is pending.
     */
    val isLoadPending: Boolean
        get() = isLoading

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (isEndOfList) return
        // Only downward scrolls (dy greater than 0) are checked; upward or zero scrolls return
        // early.
        if (dy <= 0) {
            return
        }
        totalItemCount = mLayoutManager.itemCount
        // With any other layout manager, lastVisibleItem keeps its previous value.
        when (mLayoutManager) {
            is StaggeredGridLayoutManager -> {
                val lastVisibleItems = mLayoutManager.findLastVisibleItemPositions(null)
                lastVisibleItem = getLastVisibleItem(lastVisibleItems)
            }
            is GridLayoutManager -> {
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition()
            }
            is LinearLayoutManager -> {
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition()
            }
        }
        // For example, with 20 items the load fires at last visible position 15, since 20 <= 15 +
        // 5, but not at position 14.
        if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
            onLoadMore()
            isLoading = true
        }
    }

    /**
     * Returns the largest last-visible position across the staggered spans, so [7, 9, 8] gives 9;
     * an empty array gives 0.
     */
    private fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxPosition = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxPosition = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxPosition) {
                maxPosition = lastVisibleItemPositions[i]
            }
        }
        return maxPosition
    }

    abstract fun onLoadMore()

    fun setEndOfList(isEndOfList: Boolean) {
        this.isEndOfList = isEndOfList
    }
}
