/*
 * Binds one NotificationModel to a notification row. fillData looks up the title, content, time
 * and status views. It writes the item's title and content, formats sentAt through secondsToDate,
 * and shows the status image only for unread items.
 */
package jp.dortetec.pirago.view.notification.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.NotificationModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.extensions.secondsToDate

class NotificationViewHolder(itemView: View) : BaseViewHolder<NotificationModel>(itemView) {
    var tvTitle: TextView? = null
    var tvContent: TextView? = null

    private var tvTime: TextView? = null

    var ivStatus: ImageView? = null

    override fun fillData(item: NotificationModel?) {
        super.fillData(item)
        // The views are looked up again on each bind and not cached when the holder is created.
        tvTitle = itemView.findViewById(R.id.tvTitle)
        tvContent = itemView.findViewById(R.id.tvContent)
        tvTime = itemView.findViewById(R.id.tvTime)
        ivStatus = itemView.findViewById(R.id.ivStatus)

        tvTitle?.text = item?.title
        tvContent?.text = item?.content
        tvTime?.text = item?.sentAt?.secondsToDate()

        // This line needs a non-null item: the safe calls above accept null, but here a null item
        // throws NullPointerException.
        if (item!!.isUnread) {
            ivStatus?.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the icon's space, so read and unread rows keep the same layout.
            ivStatus?.visibility = View.INVISIBLE
        }
    }

    companion object {
        /**
         * The adapter inflates each row from this layout.
         */
        @JvmStatic
        val LAYOUT_ID = R.layout.item_notification
    }
}
