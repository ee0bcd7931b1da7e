/*
 * Shows one video row: title, description, thumbnail, a marker for video items and a lock marker.
 * `fillData` looks up the views on each bind and fills them from the item. It works out `isLock`
 * from the current user's premium flag and the item's premium flag. It then installs a click
 * handler that passes the item and its lock state to `onClickListener`, read at tap time.
 */
package jp.dortetec.pirago.view.listvideo.adapter.viewHolder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.VideoModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.extensions.setImage
import jp.dortetec.pirago.commons.listener.ItemVideoClickListener
import jp.dortetec.pirago.commons.manager.UserManager

class ListVideoViewHolder(itemView: View) : BaseViewHolder<VideoModel>(itemView) {
    companion object {
        @JvmStatic
        val LAYOUT_ID: Int = R.layout.item_video
    }


    private var ivPhoto: ImageView? = null
    private var ivIsVideo: ImageView? = null
    private var ivLock: ImageView? = null

    private var tvTitle: TextView? = null
    private var tvDesc: TextView? = null

    var onClickListener: ItemVideoClickListener? = null

    /**
     * Set by each `fillData` call and read by the click handler. It is true only for a premium
     * item shown to a non-premium user.
     */
    private var isLock = false


    override fun fillData(data: VideoModel?) {
        super.fillData(data)

        ivPhoto = itemView.findViewById(R.id.ivPhoto)
        ivIsVideo = itemView.findViewById(R.id.ivIsVideo)
        ivLock = itemView.findViewById(R.id.ivLock)

        tvTitle = itemView.findViewById(R.id.tvTitle)
        tvDesc = itemView.findViewById(R.id.tvDesc)

        with(data) {
            tvTitle?.text = this?.title
            tvDesc?.text = this?.description
            this?.urlThumbnail?.run { ivPhoto.setImage(this) }
            // Only the exact type string "video" shows the marker. Any other type, or null data,
            // hides it.
            if (this?.type == "video") {
                ivIsVideo?.visibility = View.VISIBLE
            } else {
                ivIsVideo?.visibility = View.GONE
            }
            // Premium items are locked only for non-premium users
            if (UserManager.getUserDetail().isPremium || !this?.isPremium!!) {
                ivLock?.visibility = View.GONE
                isLock = false
            } else {
                ivLock?.visibility = View.VISIBLE
                isLock = true
            }
        }

        // Replaced on every bind. A tap does nothing when data is null or no listener is set.
        itemView.setOnClickListener {
            data?.let {
                onClickListener?.let { click ->
                    click.onClickVideoListener(video = it, isLock = isLock)
                }
            }
        }
    }
}
