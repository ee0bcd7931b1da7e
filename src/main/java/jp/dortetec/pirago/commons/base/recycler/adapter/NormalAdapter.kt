/*
 * A base RecyclerView adapter over a mutable dataSet. Subclasses supply view types, holders and
 * binding for real rows, and this class adds at most one trailing load-more row. A position below
 * dataSet.size is an item, and any position at or past it is the load-more row. For that reason
 * VIEW_TYPE_LOAD_MORE, -1, must not be used as a subclass view type. Pages are appended by
 * loadMore and cleared by refreshData, and each change notifies the view.
 */
package jp.dortetec.pirago.commons.base.recycler.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.recycler.viewholder.DefaultLoadMoreViewHolder

/**
 * A list of items; while hasMoreData() is true, a loading row follows them, unless the subclass
 * brings its own (hasCustomLoadMoreHolder).
 */
abstract class NormalAdapter<D>(
    private val fragmentActivity: FragmentActivity,
    private val hasCustomLoadMoreHolder: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_LOAD_MORE = -1
    }

    var dataSet: MutableList<D> = arrayListOf()

    abstract fun getActualItemViewType(position: Int): Int

    abstract fun onActualCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onActualBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int)

    open fun hasMoreData(): Boolean {
        return false
    }

    /**
     * An empty list shows no loading row. With hasMoreData true, 0 items give a count of 0, while
     * 20 items give 21.
     */
    private fun showsLoadMoreRow() = hasMoreData() && !hasCustomLoadMoreHolder && dataSet.isNotEmpty()

    override fun getItemCount(): Int {
        return dataSet.size + if (showsLoadMoreRow()) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // In a 21-row list, position 20 maps to the load-more type.
        return if (position >= dataSet.size) VIEW_TYPE_LOAD_MORE else getActualItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            val view = LayoutInflater.from(fragmentActivity).inflate(R.layout.item_load_more, parent, false)
            return DefaultLoadMoreViewHolder.getInstance(view)
        }
        return onActualCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The load-more row has nothing to bind, so its position is skipped.
        if (position < dataSet.size) {
            onActualBindViewHolder(holder, position)
        }
    }

    fun getItem(position: Int): D {
        return dataSet[position]
    }

    @SuppressLint("NotifyDataSetChanged")
    fun loadInitialDataSet(initialDataSet: List<D>) {
        dataSet.addAll(initialDataSet)
        notifyDataSetChanged()
    }

    /**
     * Appends the next page; null adds nothing.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun loadMore(moreItems: List<D>?) {
        if (moreItems != null) {
            dataSet.addAll(moreItems)
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshData() {
        dataSet.clear()
        notifyDataSetChanged()
    }

    fun removeItem(item: D) {
        // indexOf matches by equals, so only the first equal item is removed. An item not in the
        // list changes nothing.
        val position = dataSet.indexOf(item)
        if (position >= 0) {
            dataSet.removeAt(position)
            notifyItemRemoved(position)
        }
    }
}
