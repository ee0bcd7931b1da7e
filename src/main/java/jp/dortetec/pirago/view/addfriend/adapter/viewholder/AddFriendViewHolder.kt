/*
 * Binds one search-result row: a name, an avatar, and either a status text or the request buttons,
 * chosen from the user's relation status and any answer already given. Clicks go to the
 * FriendsRequestClickListener set by the adapter, with a code telling which action was taken.
 */
package jp.dortetec.pirago.view.addfriend.adapter.viewholder

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.extensions.setImage
import jp.dortetec.pirago.commons.listener.FriendsRequestClickListener

/**
 * A user found by the search, with what can be done with them: send a request, answer theirs, or
 * nothing more once friends or asked.
 */
class AddFriendViewHolder(itemView: View) : BaseViewHolder<PairingModel>(itemView) {

    private var onClickRequestListener: FriendsRequestClickListener? = null

    fun setOnClickRequestListener(listener: FriendsRequestClickListener) {
        onClickRequestListener = listener
    }

    override fun fillData(item: PairingModel?) {
        super.fillData(item)
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)
        val imgAvatar = itemView.findViewById<ImageView>(R.id.imgAvatar)
        val btnAccept = itemView.findViewById<Button>(R.id.btnAccept)
        val btnDecline = itemView.findViewById<Button>(R.id.btnDecline)
        val viewConfirm = itemView.findViewById<LinearLayout>(R.id.viewConfirm)
        // A null item leaves the row as it was last bound.
        item ?: return
        tvName.text = item.name
        imgAvatar.setImage(item.urlAvatar)
        // 1 = accept their request, 0 = decline it, SEND_REQUEST = ask them
        btnAccept.setOnClickListener {
            onClickRequestListener?.onRequestFriendListener(item, if (item.status == STATUS_RECEIVED) 1 else SEND_REQUEST)
        }
        btnDecline.setOnClickListener { onClickRequestListener?.onRequestFriendListener(item, 0) }

        // For example, status "received" with statusConfirm 1 shows the accepted text and hides
        // the buttons. "received" with no answer, or any status not matched here, falls to null
        // and shows the buttons.
        val status = when {
            item.status == STATUS_FRIEND -> R.string.str_friends
            item.status == STATUS_SENT -> R.string.str_request_sent
            item.status == STATUS_RECEIVED && item.statusConfirm == 1 -> R.string.msg_accepted_friend
            item.status == STATUS_RECEIVED && item.statusConfirm == 0 -> R.string.msg_not_accept_friend
            else -> null
        }
        if (status != null) {
            tvStatus.visibility = View.VISIBLE
            tvStatus.setText(status)
            viewConfirm.visibility = View.GONE
        } else {
            // INVISIBLE rather than GONE, so the status text keeps its space in the layout.
            tvStatus.visibility = View.INVISIBLE
            viewConfirm.visibility = View.VISIBLE
            // A user who asked gets Accept and Decline; anyone else gets a single add-friend
            // button, whose click sends SEND_REQUEST.
            if (item.status == STATUS_RECEIVED) {
                btnAccept.setText(R.string.lbl_v2_accept)
                btnDecline.visibility = View.VISIBLE
            } else {
                btnAccept.setText(R.string.str_add_friend)
                btnDecline.visibility = View.GONE
            }
        }
    }

    companion object {
        @JvmStatic
        val LAYOUT_ID = R.layout.item_friends_request

        /** The code handed to the listener for "send a friend request". */
        const val SEND_REQUEST = 2

        const val STATUS_FRIEND = "friend"
        const val STATUS_SENT = "sent"
        const val STATUS_RECEIVED = "received"
    }
}
