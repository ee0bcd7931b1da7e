/*
 * RecyclerView adapter for a ranking entry's comments: it inflates CommentViewHolder rows and, on
 * each bind, fills the row from the CommentModel at that position and hands it the adapter's
 * click, long-click and user click listeners.
 */
package jp.dortetec.pirago.view.rankingdetail.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import jp.dortetec.pirago.commons.api.model.CommentModel
import jp.dortetec.pirago.commons.base.recycler.adapter.BaseAdapter
import jp.dortetec.pirago.commons.listener.UserClickListener
import jp.dortetec.pirago.view.rankingdetail.adapter.viewholder.CommentViewHolder

class CommentAdapter(context: FragmentActivity) : BaseAdapter<CommentModel>(context, false) {
    /**
     * Must be assigned before the first bind, or handleItemView throws
     * UninitializedPropertyAccessException when reading it.
     */
    lateinit var userClickListener: UserClickListener

    override fun onActualBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because onActualCreateViewHolder only creates CommentViewHolder.
        handleItemView(holder as CommentViewHolder, getItem(position))
    }

    override fun onActualCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       val view = LayoutInflater.from(parent.context).inflate(CommentViewHolder.LAYOUT_ID, parent, false)
        return CommentViewHolder(view)
    }

    private fun handleItemView(viewHolder: CommentViewHolder, item: CommentModel?) {
        viewHolder.fillData(item)
        viewHolder.onRecyclerViewItemClick = onRecyclerViewItemClick
        viewHolder.onRecyclerViewItemLongClick = onRecyclerViewItemLongClick
        viewHolder.userClickListener = userClickListener
    }

    /**
     * Every position gets its own type value, e.g. row 3 reports type 3.
     */
    override fun getActualItemViewType(position: Int): Int = position
}
