/*
 * Backs a RecyclerView with a mutable list in which a null entry stands for a trailing loading
 * row. View type 0 goes to the subclass create and bind hooks, while type 1 gets an item_load_more
 * holder and no binding. addLoadingView appends the null row on a later pass of the thread's
 * message loop, and removeLoadingView pops the last row. addMoreData appends a page with a
 * range-insert notification, and refreshData empties the list.
 */
package jp.dortetec.pirago.commons.base.recycler.adapter

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.recycler.viewholder.DefaultLoadMoreViewHolder
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemClick
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemLongClick

import timber.log.Timber

abstract class LoadMoreAdapter<D>(private val context: Context?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var dataSet: MutableList<D> = arrayListOf()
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

    abstract fun getActualItemViewType(position: Int): Int

    protected abstract fun onDefaultBindViewHolder(
        holder: RecyclerView.ViewHolder?,
        position: Int
    )

    protected abstract fun onActualCreateViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): RecyclerView.ViewHolder?

    open fun getDefaultItemCount(): Int {
        return 0
    }

    override fun getItemCount(): Int {
        // This count includes the loading row, since that row lives in dataSet.
        return dataSet.size
    }

    // 1 marks the loading row (null item), 0 an actual item
    override fun getItemViewType(position: Int): Int {
        // A position must be below dataSet.size here, because the lookup indexes the list
        // directly.
        return if (dataSet[position] == null) {
            1
        } else {
            0
        }
    }

    protected open fun getDefaultItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (onActualCreateViewHolder(parent, viewType) == null)
            Timber.e("onDefaultCreateViewHolder null")

        return if (viewType == 0) {
            onActualCreateViewHolder(parent, viewType)!!
        } else {
            getLoadMoreViewHolder(parent)
        }
    }

    protected fun getLoadMoreViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_load_more, parent, false)
        return DefaultLoadMoreViewHolder.getInstance(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder.itemViewType == 0) {
            onDefaultBindViewHolder(holder, position)
        }
    }

    fun addLoadingView() {
        // Handler() binds to the calling thread's Looper, so the append runs after the current
        // message finishes, not within this call. A removeLoadingView made immediately afterwards
        // therefore removes the item that was last before the post.
        Handler().post {
            // The unchecked cast lets null enter a list typed as D.
            dataSet.add(null as D)
            notifyItemInserted(dataSet.size - 1)
        }
    }

    fun removeLoadingView() {

        if (dataSet.size != 0) {
            // This removes the last row whatever it holds, e.g. with size 5 it removes index 4,
            // and the new size of 4 is exactly the removed position passed to notifyItemRemoved.
            dataSet.removeAt(dataSet.size - 1)
            notifyItemRemoved(dataSet.size)
        }
    }

    fun getItem(position: Int): D {
        // Throws NullPointerException when position points at the loading row.
        return dataSet[position]!!
    }

    val actualItemCount: Int
        get() = dataSet.size

    fun loadInitialDataSet(initialDataSet: List<D>) {
        addMoreData(initialDataSet)
    }

    fun addMoreData(moreItems: List<D>) {
        // The old size is the first inserted index, e.g. 3 items plus 2 new ones gives
        // notifyItemRangeInserted(3, 2).
        val itemCount = actualItemCount
        dataSet.addAll(moreItems)
        notifyItemRangeInserted(itemCount, moreItems.size)
    }

    fun refreshData() {
        dataSet.clear()
        notifyDataSetChanged()
    }
}
