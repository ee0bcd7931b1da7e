/*
 * Binds SkuModel items to price rows in a RecyclerView. Creating a row inflates a
 * PremiumPriceViewHolder layout. Binding fills that holder from the item at the position and
 * attaches the adapter's shared item-click listener.
 */
package jp.dortetec.pirago.view.premium.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.commons.api.model.SkuModel
import jp.dortetec.pirago.commons.base.recycler.adapter.BaseAdapter
import jp.dortetec.pirago.view.premium.adapter.viewholder.PremiumPriceViewHolder

class PremiumAdapter(activity: FragmentActivity) : BaseAdapter<SkuModel>(activity, false) {
    override fun onActualBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast depends on onActualCreateViewHolder building a PremiumPriceViewHolder.
        handleItemView(holder as PremiumPriceViewHolder, getItem(position))
    }

    override fun onActualCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PremiumPriceViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(PremiumPriceViewHolder.LAYOUT_ID, parent, false)
        )
    }

    private fun handleItemView(viewHolder: PremiumPriceViewHolder, item: SkuModel?) {
        viewHolder.fillData(item)
        viewHolder.setOnRecyclerViewItemClick(onRecyclerViewItemClick)
    }

    /**
     * Each position gets its own view type, so a holder is reused only for the same position. With
     * three items the types are 0, 1 and 2.
     */
    override fun getActualItemViewType(position: Int): Int {
        return position
    }
}
