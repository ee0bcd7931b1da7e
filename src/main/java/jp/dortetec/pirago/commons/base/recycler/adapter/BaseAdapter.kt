/*
 * Extends NormalAdapter with click and long-click listener slots and a hasMore flag that answers
 * hasMoreData. The flag starts false and changes only through setHasMoreData, so callers must set
 * it after each page to report that more data exists.
 */
package jp.dortetec.pirago.commons.base.recycler.adapter

import androidx.fragment.app.FragmentActivity

import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemClick
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemLongClick

abstract class BaseAdapter<D>(
    protected var activity: FragmentActivity,
    hasCustomLoadMoreHolder: Boolean
) : NormalAdapter<D>(activity, hasCustomLoadMoreHolder) {
    /**
     * JvmName on these setters avoids a JVM signature clash with the explicit
     * setOnRecyclerViewItemClick and setOnRecyclerViewItemLongClick functions.
     */
    @set:JvmName("assignOnRecyclerViewItemClick")
    var onRecyclerViewItemClick: OnRecyclerViewItemClick<D>? = null
    @set:JvmName("assignOnRecyclerViewItemLongClick")
    var onRecyclerViewItemLongClick: OnRecyclerViewItemLongClick<D>? = null

    fun setOnRecyclerViewItemClick(listener: OnRecyclerViewItemClick<D>?) {
        onRecyclerViewItemClick = listener
    }

    fun setOnRecyclerViewItemLongClick(listener: OnRecyclerViewItemLongClick<D>?) {
        onRecyclerViewItemLongClick = listener
    }

    private var hasMore: Boolean = false

    override fun hasMoreData(): Boolean {
        return hasMore
    }

    fun setHasMoreData(hasMore: Boolean) {
        this.hasMore = hasMore
    }
}
