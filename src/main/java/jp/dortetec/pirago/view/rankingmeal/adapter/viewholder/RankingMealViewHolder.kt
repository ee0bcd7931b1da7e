/*
 * Fills one ranking row from a RankingModel: fillData looks up the row's views, then shows avatar,
 * thumbnail, name, like state, date and like count, colours the rank badge by list position and
 * forwards avatar taps to userClickListener. The rank number and badge appear only when the entry
 * is ordered by likes.
 */
package jp.dortetec.pirago.view.rankingmeal.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.RankingModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.extensions.secondsToDate
import jp.dortetec.pirago.commons.extensions.setImage
import jp.dortetec.pirago.commons.listener.UserClickListener

class RankingMealViewHolder(itemView: View) : BaseViewHolder<RankingModel>(itemView) {
    /**
     * With a null item only the base fill and view lookups run, so the views keep whatever a
     * previous bind put in them.
     */
    fun fillData(item: RankingModel?, position: Int) {
        super.fillData(item)
        tvRankNumber = itemView.findViewById(R.id.tvRankNumber)
        tvName = itemView.findViewById(R.id.tvName)
        imgAvatar = itemView.findViewById(R.id.imgAvatar)
        ivPhoto = itemView.findViewById(R.id.ivPhoto)
        tvDate = itemView.findViewById(R.id.tvDate)
        tvLikeCount = itemView.findViewById(R.id.tvLikeCount)
        viewBadge = itemView.findViewById(R.id.viewBadge)
        ivLike = itemView.findViewById(R.id.ivLike)

        item?.let {
            imgAvatar.setImage(it.urlAvatar)
            ivPhoto.setImage(it.urlThumbnail)

            // Position is zero-based, so the first row shows 1.
            tvRankNumber.text = (position + 1).toString()

            tvName.text = it.userName
            if (it.hasLike) ivLike.setImageResource(R.drawable.ic_liked)
            else ivLike.setImageResource(R.drawable.ic_unlike)
            // Positions 0, 1 and 2 get platinum, gold and copper badges with white numbers; every
            // later row, for example position 5 showing 6, gets silver with the default text
            // colour.
            when (position) {
                0 -> {
                    viewBadge.setColorFilter(itemView.resources.getColor(R.color.color_platinum, null))
                    tvRankNumber.setTextColor(itemView.resources.getColor(R.color.white, null))
                }
                1 -> {
                    viewBadge.setColorFilter(itemView.resources.getColor(R.color.color_gold, null))
                    tvRankNumber.setTextColor(itemView.resources.getColor(R.color.white, null))
                }
                2 -> {
                    viewBadge.setColorFilter(itemView.resources.getColor(R.color.color_copper, null))
                    tvRankNumber.setTextColor(itemView.resources.getColor(R.color.white, null))
                }
                else -> {
                    viewBadge.setColorFilter(itemView.resources.getColor(R.color.color_silver, null))
                    tvRankNumber.setTextColor(itemView.resources.getColor(R.color.text_default, null))
                }
            }
            // Any orderBy other than the exact string likes_count hides both the number and the
            // badge, removing them from layout with GONE.
            if (it.orderBy == "likes_count") {
                tvRankNumber.visibility = View.VISIBLE
                viewBadge.visibility = View.VISIBLE
            } else {
                tvRankNumber.visibility = View.GONE
                viewBadge.visibility = View.GONE
            }
            tvDate.text = it.createdAt.secondsToDate()
            tvLikeCount.text = it.likesCount.toString()
            // The tap passes the item's UID, avatar URL and user name; userClickListener is read
            // only at tap time, so the adapter setting it after fillData still works.
            imgAvatar.setOnClickListener { _ -> userClickListener.avatarOnClickListener(it.UID, it.urlAvatar, it.userName) }
        }
    }

    companion object {
        @JvmStatic
        val LAYOUT_ID = R.layout.item_ranking
    }

    private lateinit var imgAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var ivPhoto: ImageView
    private lateinit var tvDate: TextView
    private lateinit var ivLike: ImageView
    private lateinit var tvLikeCount: TextView
    private lateinit var tvRankNumber: TextView
    private lateinit var viewBadge: ImageView
    lateinit var userClickListener: UserClickListener
}
