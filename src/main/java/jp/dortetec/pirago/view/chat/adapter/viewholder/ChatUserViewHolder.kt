/*
 * Binds one chat message into a user-side row, showing its text beside the current user's avatar
 * URL from UserManager. The avatar ignores the message, so every user row shows the same image.
 */
package jp.dortetec.pirago.view.chat.adapter.viewholder

import android.view.View
import android.widget.TextView

import de.hdodenhof.circleimageview.CircleImageView

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.MessageModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.ImageUtils

class ChatUserViewHolder(itemView: View) : BaseViewHolder<MessageModel>(itemView) {
    private lateinit var txtContent: TextView
    private lateinit var imgAvatar: CircleImageView

    companion object {
        @JvmStatic
        val LAYOUT_ID = R.layout.item_chat_user
    }

    override fun fillData(messageModel: MessageModel?) {
        super.fillData(messageModel)
        txtContent = itemView.findViewById(R.id.txtContent)
        imgAvatar = itemView.findViewById(R.id.imgAvatar)
        txtContent.text = messageModel?.text
        // Read at bind time, so rows bound later pick up whatever user detail is current then.
        val urlAvatar = UserManager.userDetail.urlAvatar
        ImageUtils.loadImageUri(urlAvatar, imgAvatar)
    }
}
