/*
 * Shows ThreadModel items as RecyclerView rows through BaseAdapter's hooks.
 * onActualCreateViewHolder inflates a ListThreadViewHolder for every row. handleItemView fills
 * each bound holder with its thread and hands it the adapter's like and user-click listeners. The
 * owner must assign both listeners before the first bind.
 */
package jp.dortetec.pirago.view.listthread.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import jp.dortetec.pirago.commons.api.model.ThreadModel
import jp.dortetec.pirago.commons.base.recycler.adapter.BaseAdapter
import jp.dortetec.pirago.commons.listener.LikeThreadClickListener
import jp.dortetec.pirago.commons.listener.UserClickListener
import jp.dortetec.pirago.view.listthread.adapter.viewholder.ListThreadViewHolder

class ListThreadAdapter(context: FragmentActivity) : BaseAdapter<ThreadModel>(context, false) {
    /**
     * lateinit: reading it in handleItemView before it is set throws.
     */
    lateinit var likeThreadListener: LikeThreadClickListener
    lateinit var userClickListener: UserClickListener

    override fun onActualBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because only ListThreadViewHolder instances are created.
        handleItemView(holder as ListThreadViewHolder, getItem(position))
    }

    override fun onActualCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(ListThreadViewHolder.LAYOUT_ID, parent, false)
        return ListThreadViewHolder(view)
    }

    /**
     * Each position is its own view type, but viewType is ignored at creation, so all rows share
     * one layout.
     */
    override fun getActualItemViewType(position: Int): Int {
        return position
    }

    private fun handleItemView(viewHolder: ListThreadViewHolder, item: ThreadModel?) {
        // The data is filled before the listeners are assigned.
        viewHolder.fillData(item)
        viewHolder.likeThreadListener = likeThreadListener
        viewHolder.userClickListener = userClickListener
    }
}
