/*
 * Binds one thread to the item_thread row. Each fillData call looks up the row's views, fills
 * name, date, counts, avatar, optional photo and optional text from a ThreadModel, and picks the
 * like icon. It then installs click handlers that forward to the two listener properties. The
 * owner must assign both listeners before any click, because they are lateinit and throw if read
 * while unset.
 */
package jp.dortetec.pirago.view.listthread.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.ThreadModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.extensions.secondsToDate
import jp.dortetec.pirago.commons.extensions.setImage
import jp.dortetec.pirago.commons.listener.LikeThreadClickListener
import jp.dortetec.pirago.commons.listener.UserClickListener

class ListThreadViewHolder(itemView: View) : BaseViewHolder<ThreadModel>(itemView) {

    companion object {
        /**
         * The adapter uses LAYOUT_ID to inflate the row layout that matches this holder.
         */
        @JvmStatic
        val LAYOUT_ID = R.layout.item_thread
    }

    private lateinit var tvName: TextView
    private lateinit var tvDate: TextView
    private lateinit var ivPhoto: ImageView
    private lateinit var tvContent: TextView
    private lateinit var ivLike: ImageView
    private lateinit var tvLikeCount: TextView
    private lateinit var tvCommentCount: TextView
    private lateinit var viewContent: LinearLayout
    private lateinit var imgAvatar: ImageView

    /**
     * Receives like-icon taps with the thread id and row taps with the whole model.
     */
    lateinit var likeThreadListener: LikeThreadClickListener
    lateinit var userClickListener: UserClickListener


    override fun fillData(item: ThreadModel?) {
        super.fillData(item)
        // The views are looked up again on every bind, not cached once.
        tvName = itemView.findViewById(R.id.tvName)
        tvDate = itemView.findViewById(R.id.tvDate)
        tvContent = itemView.findViewById(R.id.tvContent)
        tvLikeCount = itemView.findViewById(R.id.tvLikeCount)
        tvCommentCount = itemView.findViewById(R.id.tvCommentCount)
        ivLike = itemView.findViewById(R.id.ivLike)
        ivPhoto = itemView.findViewById(R.id.ivPhoto)
        imgAvatar = itemView.findViewById(R.id.imgAvatar)
        viewContent = itemView.findViewById(R.id.viewContent)

        tvName.text = item?.userName
        // updatedAt is read as seconds and formatted through the secondsToDate extension.
        tvDate.text = item?.updatedAt?.secondsToDate()
        tvLikeCount.text = item?.likesCount.toString()
        tvCommentCount.text = item?.commentsCount.toString()

        item?.urlAvatar?.let {
            imgAvatar.setImage(it)
        }

        // A null or blank thumbnail hides the photo so the row collapses. Otherwise the photo is
        // made visible again, which matters when a recycled row had hidden it.
        if (item?.urlThumbnail.isNullOrBlank()) {
            ivPhoto.visibility = View.GONE
        } else {
            ivPhoto.visibility = View.VISIBLE
            item?.urlThumbnail?.let {
                ivPhoto.setImage(it)

            }
        }


        if (item?.content.isNullOrBlank()) {
            tvContent.visibility = View.GONE
        } else {
            tvContent.visibility = View.VISIBLE
            tvContent.text = item?.content

        }


        if (item?.hasLike!!) {
            ivLike.setImageResource(R.drawable.ic_liked)
        } else {
            ivLike.setImageResource(R.drawable.ic_unlike)
        }

        // Each bind replaces the click lambdas, so a recycled row reports the thread it currently
        // shows.
        ivLike.setOnClickListener { likeThreadListener.likeThreadOnClickListener(item!!.id!!) }

        itemView.setOnClickListener {
            likeThreadListener.itemOnClickListener(item!!)
        }

        imgAvatar.setOnClickListener {
            userClickListener.avatarOnClickListener(item!!.UID, item.urlAvatar!!, item.userName!!)
        }
    }

}
