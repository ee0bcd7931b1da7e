/*
 * Backs a RecyclerView list of FAQModel items on top of LoadMoreAdapter. It inflates item_faq rows
 * into FAQViewHolder, and on bind fills each row from the item at that position and hands it the
 * adapter's click listener.
 */
package jp.dortetec.pirago.view.faq.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.commons.api.model.FAQModel
import jp.dortetec.pirago.commons.base.recycler.adapter.LoadMoreAdapter
import jp.dortetec.pirago.view.faq.adapter.viewholder.FAQViewHolder

class FAQAdapter(activity: FragmentActivity) : LoadMoreAdapter<FAQModel>(activity) {
    override fun onDefaultBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because onActualCreateViewHolder only ever returns FAQViewHolder.
        handleItemView(holder as FAQViewHolder, getItem(position))
    }

    override fun onActualCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false, so RecyclerView adds the row itself, while parent still supplies
        // the layout params.
        val view = LayoutInflater
            .from(parent?.context)
            .inflate(
                FAQViewHolder.LAYOUT_ID,
                parent,
                false
            )
        return FAQViewHolder(view)
    }

    private fun handleItemView(viewHolder: FAQViewHolder, item: FAQModel?) {
        viewHolder.fillData(item)
        // The listener is set again on every bind, so a recycled holder gets the current listener.
        viewHolder.onRecyclerViewItemClick = onRecyclerViewItemClick
    }

    override fun getActualItemViewType(position: Int): Int {
        // Each position is its own view type, for example position 3 gives type 3, so a holder is
        // only reused for that same position.
        return position
    }

}
