/*
 * Binds ranking entries to RecyclerView rows: each row inflates the ranking item layout into a
 * RankingMealViewHolder, and binding passes the item at that position, its index, the shared row
 * click handler and userClickListener to the holder, which fills its views.
 */
package jp.dortetec.pirago.view.rankingmeal.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import jp.dortetec.pirago.commons.api.model.RankingModel
import jp.dortetec.pirago.commons.base.recycler.adapter.BaseAdapter
import jp.dortetec.pirago.commons.listener.UserClickListener
import jp.dortetec.pirago.view.rankingmeal.adapter.viewholder.RankingMealViewHolder

class RankingMealAdapter(context: FragmentActivity) : BaseAdapter<RankingModel>(context, false) {

    override fun onActualCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(RankingMealViewHolder.LAYOUT_ID, parent, false)
        return RankingMealViewHolder(view)
    }

    override fun onActualBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        handleItemView(holder as RankingMealViewHolder, getItem(position), position)
    }

    override fun getActualItemViewType(position: Int) = position

    private fun handleItemView(viewHolder: RankingMealViewHolder, item: RankingModel?, position: Int) {
        viewHolder.fillData(item, position)
        viewHolder.setOnRecyclerViewItemClick(onRecyclerViewItemClick)
        viewHolder.userClickListener = userClickListener
    }

    /**
     * Must be assigned before the first row is bound, since handleItemView reads it and a lateinit
     * property throws when read unset.
     */
    lateinit var userClickListener: UserClickListener
}
