/*
 * Shows friend search results as a load-more list, inflating an AddFriendViewHolder per row and
 * giving each the shared request click listener on bind.
 */
package jp.dortetec.pirago.view.addfriend.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.base.recycler.adapter.LoadMoreAdapter
import jp.dortetec.pirago.commons.listener.FriendsRequestClickListener
import jp.dortetec.pirago.view.addfriend.adapter.viewholder.AddFriendViewHolder

class AddFriendAdapter(context: FragmentActivity) : LoadMoreAdapter<PairingModel>(context) {

    /**
     * Must be assigned before the first row binds, or reading it in handleItemView throws.
     */
    lateinit var onClickRequestListener: FriendsRequestClickListener

    override fun onDefaultBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast relies on onActualCreateViewHolder producing only AddFriendViewHolder for these
        // rows.
        handleItemView(holder as AddFriendViewHolder, getItem(position))
    }

    override fun onActualCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val item = LayoutInflater.from(parent?.context)
                .inflate(AddFriendViewHolder.LAYOUT_ID, parent, false)
        return AddFriendViewHolder(item)
    }

    private fun handleItemView(viewHolder: AddFriendViewHolder, item: PairingModel) {
        viewHolder.fillData(item)

        viewHolder.setOnClickRequestListener(onClickRequestListener)
    }

    override fun getActualItemViewType(position: Int): Int {
        // Returning the position gives each row its own view type, so a recycled holder is only
        // rebound to the position it was made for.
        return position
    }
}
