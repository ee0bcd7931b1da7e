/*
 * Row view that shows one pairing record: its name, its avatar, and either a status message or
 * accept/decline buttons. The choice depends on the record's statusConfirm value. Each bind looks
 * up the child views again. It also rewires both buttons to report the record to
 * onClickRequestListener, which must be set before either button is tapped.
 */
package jp.dortetec.pirago.view.friendsrequest.adapter.viewholder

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

class FriendsRequestViewHolder(itemView: View) : BaseViewHolder<PairingModel>(itemView) {

    private lateinit var tvName: TextView
    private lateinit var tvStatus: TextView
    private lateinit var imgAvatar: ImageView
    private lateinit var btnAccept: Button
    private lateinit var btnDecline: Button
    private lateinit var viewConfirm: LinearLayout

    lateinit var onClickRequestListener: FriendsRequestClickListener

    /**
     * A null item leaves every view as the previous bind left it.
     */
    override fun fillData(item: PairingModel?) {
        super.fillData(item)
        tvName = itemView.findViewById(R.id.tvName)
        tvStatus = itemView.findViewById(R.id.tvStatus)
        imgAvatar = itemView.findViewById(R.id.imgAvatar)
        btnAccept = itemView.findViewById(R.id.btnAccept)
        btnDecline = itemView.findViewById(R.id.btnDecline)
        viewConfirm = itemView.findViewById(R.id.viewConfirm)
        item?.let {
            tvName.text = item.name
            imgAvatar.setImage(item.urlAvatar)
            // 1 = accept, 0 = decline
            btnAccept.setOnClickListener {
                // The lambda reads onClickRequestListener when tapped, not when bound, so the
                // adapter can assign the listener after this method runs.
                onClickRequestListener.onRequestFriendListener(item, 1)
            }

            btnDecline.setOnClickListener {
                onClickRequestListener.onRequestFriendListener(item, 0)
            }

            // For 0 the row shows the not-accepted message, for 1 the accepted message, and for
            // 999 the buttons. Any other value changes neither visibility nor status text, so the
            // row keeps what an earlier bind left there.
            when (item.statusConfirm) {
                0 -> {
                    tvStatus.visibility = View.VISIBLE
                    viewConfirm.visibility = View.GONE
                    tvStatus.text = itemView.resources.getString(R.string.msg_not_accept_friend)
                }

                1 -> {
                    tvStatus.visibility = View.VISIBLE
                    viewConfirm.visibility = View.GONE
                    tvStatus.text = itemView.resources.getString(R.string.msg_accepted_friend)
                }

                999 -> {
                    // INVISIBLE hides the status text but keeps its space in the layout, unlike
                    // GONE on the lines above.
                    tvStatus.visibility = View.INVISIBLE
                    viewConfirm.visibility = View.VISIBLE
                    tvStatus.text = ""
                }
            }
        }
    }

    companion object {
        /**
         * The adapter inflates each row from this layout.
         */
        @JvmStatic
        val LAYOUT_ID = R.layout.item_friends_request
    }
}
