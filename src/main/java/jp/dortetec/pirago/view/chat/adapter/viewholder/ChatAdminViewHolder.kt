/*
 * Binds one chat message into an admin-side row: the message text, its formatted timestamp and an
 * avatar taken from the constructor rather than from the message. The views are looked up again on
 * every fillData call, after the base class has been given the item.
 */
package jp.dortetec.pirago.view.chat.adapter.viewholder

import android.view.View
import android.widget.TextView

import de.hdodenhof.circleimageview.CircleImageView

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.MessageModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.extensions.timeChat
import jp.dortetec.pirago.commons.extensions.setImage

class ChatAdminViewHolder(itemView: View, var avatarAdmin: String) : BaseViewHolder<MessageModel>(itemView) {
    private lateinit var txtContent: TextView
    private lateinit var imgAvatar: CircleImageView
    private lateinit var txtTime: TextView

    companion object {
        @JvmStatic
        val LAYOUT_ID = R.layout.item_chat_admin
    }

    override fun fillData(item: MessageModel?) {
        super.fillData(item)
        txtContent = itemView.findViewById(R.id.txtContent)
        txtTime = itemView.findViewById(R.id.txtTime)
        imgAvatar = itemView.findViewById(R.id.imgAvatar)
        txtContent.text = item?.text
        // A null item leaves the time text null rather than reading a timestamp from a missing
        // message.
        txtTime.text = item?.let { it.timeStamp.timeChat() }
        imgAvatar.setImage(avatarAdmin)
    }
}
