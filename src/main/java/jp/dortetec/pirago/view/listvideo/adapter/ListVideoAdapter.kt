/*
 * Fills a RecyclerView with `VideoModel` rows. `onActualCreateViewHolder` inflates each
 * `ListVideoViewHolder`, and the bind step passes it the item at that position plus the adapter's
 * click listener. The holder then reports taps to that listener.
 */
package jp.dortetec.pirago.view.listvideo.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.commons.api.model.VideoModel
import jp.dortetec.pirago.commons.base.recycler.adapter.BaseAdapter
import jp.dortetec.pirago.commons.listener.ItemVideoClickListener
import jp.dortetec.pirago.view.listvideo.adapter.viewHolder.ListVideoViewHolder

class ListVideoAdapter(context: FragmentActivity) : BaseAdapter<VideoModel>(context, false) {


    /**
     * Copied into a holder on each bind, so a new value reaches a row once that row is bound
     * again.
     */
    var onClickListener: ItemVideoClickListener? = null


    override fun onActualBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast relies on every holder here coming from `onActualCreateViewHolder`.
        handleItemView(holder = holder as ListVideoViewHolder, data = getItem(position))
    }

    override fun onActualCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mView = LayoutInflater.from(parent.context)
            .inflate(ListVideoViewHolder.LAYOUT_ID, parent, false)
        return ListVideoViewHolder(mView)
    }

    private fun handleItemView(holder: ListVideoViewHolder, data: VideoModel) {
        holder.fillData(data)
        // Assigning after `fillData` still works, because the holder's click handler reads this
        // property only when the row is tapped.
        holder.onClickListener = onClickListener
    }

    override fun getActualItemViewType(position: Int): Int {
        // Each position is its own view type, so a recycled holder is only reused for the same
        // position.
        return position
    }
}
