package jp.dortetec.pirago.commons.base.recycler.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemClick
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemLongClick

/**
 * A row that hands a click or long press on itself, with its item, to the listeners; they are read
 * at the time of the press, so they may be set after fillData.
 */
open class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @set:JvmName("assignOnRecyclerViewItemClick")
    var onRecyclerViewItemClick: OnRecyclerViewItemClick<T>? = null

    @set:JvmName("assignOnRecyclerViewItemLongClick")
    var onRecyclerViewItemLongClick: OnRecyclerViewItemLongClick<T>? = null

    fun setOnRecyclerViewItemClick(listener: OnRecyclerViewItemClick<T>?) {
        onRecyclerViewItemClick = listener
    }

    open fun fillData(item: T?) {
        itemView.setOnClickListener { onRecyclerViewItemClick?.onItemClick(itemView, item) }
        itemView.setOnLongClickListener {
            onRecyclerViewItemLongClick?.onItemLongClick(itemView, item)
            onRecyclerViewItemLongClick != null
        }
    }
}
