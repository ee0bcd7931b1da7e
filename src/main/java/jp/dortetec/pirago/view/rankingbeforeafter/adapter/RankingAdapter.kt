/*
 * Binds RankingModel items to RankingViewHolder rows inflated from the holder's layout. Each bound
 * holder gets the adapter's item-click handler and userClickListener.
 */
package jp.dortetec.pirago.view.rankingbeforeafter.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.commons.api.model.RankingModel
import jp.dortetec.pirago.commons.base.recycler.adapter.BaseAdapter
import jp.dortetec.pirago.commons.listener.UserClickListener
import jp.dortetec.pirago.view.rankingbeforeafter.adapter.viewholder.RankingViewHolder

class RankingAdapter(context: FragmentActivity) : BaseAdapter<RankingModel>(context, false) {
    /**
     * Must be assigned before the first row is bound, because handleItemView reads it on every
     * bind and reading an unset lateinit property throws.
     */
    lateinit var userClickListener: UserClickListener

    override fun onActualBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because onActualCreateViewHolder only ever creates RankingViewHolder
        // instances.
        handleItemView(holder as RankingViewHolder, getItem(position), position)
    }

    override fun onActualCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView.
        val itemView = inflater.inflate(RankingViewHolder.LAYOUT_ID, parent, false)
        return RankingViewHolder(itemView)
    }

    private fun handleItemView(viewHolder: RankingViewHolder, item: RankingModel?, position: Int) {
        viewHolder.fillData(item, position)
        viewHolder.onRecyclerViewItemClick = onRecyclerViewItemClick
        viewHolder.userClickListener = userClickListener
    }

    /**
     * Returns the position itself as the type, so every row has a distinct type value, e.g. 0, 1
     * and 2 for the first three rows.
     */
    override fun getActualItemViewType(position: Int): Int {
        return position
    }
}
