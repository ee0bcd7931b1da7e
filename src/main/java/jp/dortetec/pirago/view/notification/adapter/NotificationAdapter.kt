/*
 * Shows NotificationModel items in a RecyclerView through BaseAdapter. onActualCreateViewHolder
 * inflates the row layout that NotificationViewHolder names. onActualBindViewHolder fetches the
 * item at the position and passes it to handleItemView, which fills the row and gives it the
 * adapter's click callback.
 */
package jp.dortetec.pirago.view.notification.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.commons.api.model.NotificationModel
import jp.dortetec.pirago.commons.base.recycler.adapter.BaseAdapter
import jp.dortetec.pirago.view.notification.adapter.viewholder.NotificationViewHolder

class NotificationAdapter(activity: FragmentActivity) :
    BaseAdapter<NotificationModel>(activity, false) {

    override fun onActualBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast relies on every holder coming from onActualCreateViewHolder below, which only
        // ever creates NotificationViewHolder.
        handleItemView(holder as NotificationViewHolder, getItem(position))
    }

    override fun onActualCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NotificationViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(NotificationViewHolder.LAYOUT_ID, parent, false)
        )
    }

    override fun getActualItemViewType(position: Int): Int {
        // The position itself is used as the view type, so position 3 yields type 3.
        return position
    }

    private fun handleItemView(viewHolder: NotificationViewHolder, item: NotificationModel?) {
        viewHolder.fillData(item)
        // The callback is assigned again on every bind, so a reused holder always carries the
        // adapter's current listener.
        viewHolder.onRecyclerViewItemClick = onRecyclerViewItemClick
    }
}
