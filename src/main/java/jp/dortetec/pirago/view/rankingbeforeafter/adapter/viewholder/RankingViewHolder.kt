/*
 * Fills one ranking row. It looks up the child views, loads the avatar and thumbnail, and shows
 * rank, name, day count, date and like count. It tints the badge by position and routes avatar
 * taps to userClickListener. The adapter calls fillData with the row position on every bind and
 * assigns userClickListener right after it.
 */
package jp.dortetec.pirago.view.rankingbeforeafter.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.RankingModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.extensions.secondsToDate
import jp.dortetec.pirago.commons.extensions.setImage
import jp.dortetec.pirago.commons.listener.UserClickListener

class RankingViewHolder(itemView: View) : BaseViewHolder<RankingModel>(itemView) {
    private lateinit var tvRankNumber: TextView
    private lateinit var tvName: TextView
    private lateinit var tvDate: TextView
    private lateinit var tvDays: TextView
    private lateinit var tvLikeCount: TextView
    private lateinit var viewBadge: ImageView
    private lateinit var ivLike: ImageView
    private lateinit var imgAvatar: ImageView
    private lateinit var ivPhoto: ImageView
    lateinit var userClickListener: UserClickListener

    fun fillData(item: RankingModel?, position: Int) {
        super.fillData(item)
        // Views are looked up again on every bind, so the lateinit fields are always assigned
        // before they are used below.
        tvRankNumber = itemView.findViewById(R.id.tvRankNumber)
        tvName = itemView.findViewById(R.id.tvName)
        tvDate = itemView.findViewById(R.id.tvDate)
        tvDays = itemView.findViewById(R.id.tvDays)
        tvLikeCount = itemView.findViewById(R.id.tvLikeCount)
        imgAvatar = itemView.findViewById(R.id.imgAvatar)
        ivPhoto = itemView.findViewById(R.id.ivPhoto)
        viewBadge = itemView.findViewById(R.id.viewBadge)
        ivLike = itemView.findViewById(R.id.ivLike)

        // Images load only when the URL is non-null.
        item?.urlAvatar?.let { imgAvatar.setImage(it) }
        item?.urlThumbnail?.let { ivPhoto.setImage(it) }

        // The displayed rank is one-based: position 0 shows 1.
        tvRankNumber.text = (position + 1).toString()
        tvName.text = item?.userName
        // Shows the day count, a space, then the str_days string, e.g. days 12 gives 12 followed
        // by that label.
        tvDays.text = (item?.days).toString() + ' '.toString() + itemView.resources.getString(R.string.str_days)
        tvDays.visibility = View.VISIBLE

        // Requires a non-null item with a non-null hasLike, since !! throws otherwise; below this
        // line item is treated as non-null.
        if (item?.hasLike!!) ivLike.setImageResource(R.drawable.ic_liked)
        else ivLike.setImageResource(R.drawable.ic_unlike)

        // hạng
        when (position) {
            // Positions 0, 1 and 2 get platinum, gold and copper tints; every later row gets
            // silver.
            0 -> viewBadge.setColorFilter(itemView.resources.getColor(R.color.color_platinum, null))
            1 -> viewBadge.setColorFilter(itemView.resources.getColor(R.color.color_gold, null))
            2 -> viewBadge.setColorFilter(itemView.resources.getColor(R.color.color_copper, null))
            else -> viewBadge.setColorFilter(itemView.resources.getColor(R.color.color_silver, null))
        }

        // Rank number and badge show only when the item's orderBy is likes_count, so a ranking
        // ordered any other way hides both.
        if (item.orderBy == "likes_count") {
            tvRankNumber.visibility = View.VISIBLE
            viewBadge.visibility = View.VISIBLE
        } else {
            tvRankNumber.visibility = View.GONE
            viewBadge.visibility = View.GONE
        }

        tvDate.text = item.createdAt.secondsToDate()
        tvLikeCount.text = item.likesCount.toString()

        // The listener is read when the avatar is tapped, not at bind time, so the adapter may
        // assign it after fillData returns.
        imgAvatar.setOnClickListener {
            userClickListener.avatarOnClickListener(item.UID, item.urlAvatar, item.userName)
        }
    }

    companion object {
        @JvmStatic
        val LAYOUT_ID: Int = R.layout.item_ranking
    }
}
