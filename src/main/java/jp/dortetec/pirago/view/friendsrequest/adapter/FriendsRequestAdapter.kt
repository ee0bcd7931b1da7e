/*
 * Adapter that fills a load-more list with pairing records, one row per record, using a single row
 * layout. It creates each row's view holder, fills it with the record at that position, and then
 * passes the holder the adapter's shared request listener. onClickRequestListener must be assigned
 * before any row is bound, because reading an unset lateinit property throws.
 */
package jp.dortetec.pirago.view.friendsrequest.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.base.recycler.adapter.LoadMoreAdapter
import jp.dortetec.pirago.commons.listener.FriendsRequestClickListener
import jp.dortetec.pirago.view.friendsrequest.adapter.viewholder.FriendsRequestViewHolder

class FriendsRequestAdapter(context: FragmentActivity) : LoadMoreAdapter<PairingModel>(context) {

    lateinit var onClickRequestListener: FriendsRequestClickListener

    override fun onDefaultBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds only for rows created by onActualCreateViewHolder, which always builds a
        // FriendsRequestViewHolder.
        handleItemView(holder as FriendsRequestViewHolder, getItem(position))
    }

    override fun onActualCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val viewItem = LayoutInflater.from(parent?.context)
                .inflate(FriendsRequestViewHolder.LAYOUT_ID, parent, false)
        return FriendsRequestViewHolder(viewItem)
    }

    private fun handleItemView(viewHolder: FriendsRequestViewHolder, item: PairingModel) {
        viewHolder.fillData(item)
        // The listener is set after fillData. This still works because the button lambdas read the
        // field only when a button is tapped.
        viewHolder.onClickRequestListener = onClickRequestListener
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the same
     * position and never shares it between positions.
     */
    override fun getActualItemViewType(position: Int) = position
}
