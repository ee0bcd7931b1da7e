/*
 * Mirrors the categories adapter for SubCategoryModel rows shown in SubCategoryViewHolder.
 * BaseAdapter provides getItem and the onRecyclerViewItemClick passed to each bound holder.
 */
package jp.dortetec.pirago.view.categories.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.commons.api.model.SubCategoryModel
import jp.dortetec.pirago.commons.base.recycler.adapter.BaseAdapter
import jp.dortetec.pirago.view.categories.adapter.viewholder.SubCategoryViewHolder

class SubCategoryAdapter(context: FragmentActivity) : BaseAdapter<SubCategoryModel>(context, false) {
    /**
     * The cast throws if the holder is of another type.
     */
    override fun onActualBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        handleItemView(
            holder as SubCategoryViewHolder,
            getItem(position)
        )
    }

    /**
     * Each position reports itself as its type, so every position's type is distinct. Creation
     * below ignores viewType and always inflates SubCategoryViewHolder.LAYOUT_ID.
     */
    override fun getActualItemViewType(position: Int): Int {
        return position
    }

    override fun onActualCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SubCategoryViewHolder(LayoutInflater
            .from(parent.context).inflate(SubCategoryViewHolder.LAYOUT_ID, parent, false))
    }

    private fun handleItemView(viewHolder: SubCategoryViewHolder, item: SubCategoryModel) {
        viewHolder.fillData(item)
        // Set on each bind so a recycled holder carries the adapter's current listener rather than
        // one from an earlier binding.
        viewHolder.onRecyclerViewItemClick = onRecyclerViewItemClick
    }
}
