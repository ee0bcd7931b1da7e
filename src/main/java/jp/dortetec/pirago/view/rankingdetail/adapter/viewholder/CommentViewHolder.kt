/*
 * Binds one comment row: fillData looks up the name, date, avatar and comment views, fills them
 * from a CommentModel and makes an avatar tap call userClickListener with the commenter's UID,
 * avatar URL and name.
 */
package jp.dortetec.pirago.view.rankingdetail.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.CommentModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.extensions.secondsToDate
import jp.dortetec.pirago.commons.extensions.setImage
import jp.dortetec.pirago.commons.listener.UserClickListener

class CommentViewHolder(itemView: View) : BaseViewHolder<CommentModel>(itemView) {
    private var tvName: TextView? = null
    private var tvDate: TextView? = null
    private var ivAvatar: ImageView? = null
    private var tvComment: TextView? = null
    /**
     * Read only when the avatar is tapped, so it may be set after fillData, as CommentAdapter
     * does, but must be set before any tap.
     */
    lateinit var userClickListener: UserClickListener

    companion object {
        @JvmStatic
        val LAYOUT_ID = R.layout.item_comment
    }

    override fun fillData(item: CommentModel?) {
        super.fillData(item)
        // Find Views
        tvName = itemView.findViewById(R.id.tvName)
        tvDate = itemView.findViewById(R.id.tvDate)
        ivAvatar = itemView.findViewById(R.id.ivAvatar)
        tvComment = itemView.findViewById(R.id.tvComment)

        // A null item leaves the views untouched, so a reused row keeps the previous comment's
        // text and avatar listener.
        if (item != null) {
            // Set Data
            tvName?.text = item.userName
            tvDate?.text = item.updatedAt.secondsToDate()
            tvComment?.text = item.comment
            ivAvatar?.let { it.setImage(item.urlAvatar) }

            ivAvatar?.setOnClickListener {
                userClickListener.avatarOnClickListener(item.UID, item.urlAvatar, item.userName)
            }
        }
    }
}
