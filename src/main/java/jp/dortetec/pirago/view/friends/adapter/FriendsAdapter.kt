/*
 * Feeds a paged list of PairingModel friends into a RecyclerView on top of LoadMoreAdapter. Every
 * row inflates the same FriendsViewHolder layout, and each bind hands the item to the holder's
 * fillData and wires in the adapter's shared item click listener.
 */
package jp.dortetec.pirago.view.friends.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.base.recycler.adapter.LoadMoreAdapter
import jp.dortetec.pirago.view.friends.adapter.viewholder.FriendsViewHolder

class FriendsAdapter(context: FragmentActivity) : LoadMoreAdapter<PairingModel>(context) {
    override fun getActualItemViewType(position: Int): Int {
        // Each position becomes its own view type, but onActualCreateViewHolder ignores the value
        // and always builds a FriendsViewHolder.
        return position
    }

    override fun onDefaultBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        handleItemView(holder as FriendsViewHolder, getItem(position))
    }

    override fun onActualCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent?.context).inflate(FriendsViewHolder.LAYOUT_ID, parent, false)
        return FriendsViewHolder(view)
    }

    private fun handleItemView(viewHolder: FriendsViewHolder, item: PairingModel?) {
        viewHolder.fillData(item)
        viewHolder.setOnRecyclerViewItemClick(onRecyclerViewItemClick)
    }
}
