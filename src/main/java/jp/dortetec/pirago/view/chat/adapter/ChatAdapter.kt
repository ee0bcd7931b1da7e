/*
 * Adapts chat messages to a RecyclerView with one of two row layouts per message. Messages sent by
 * the signed-in user get a ChatUserViewHolder, and all others get a ChatAdminViewHolder, which
 * also receives the admin avatar URL. The view type decided per position controls both which
 * holder is created and which cast is made when binding.
 */
package jp.dortetec.pirago.view.chat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import jp.dortetec.pirago.commons.api.model.MessageModel
import jp.dortetec.pirago.commons.base.recycler.adapter.BaseAdapter
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.view.chat.adapter.viewholder.ChatAdminViewHolder
import jp.dortetec.pirago.view.chat.adapter.viewholder.ChatUserViewHolder

class ChatAdapter(context: FragmentActivity) : BaseAdapter<MessageModel>(context, false) {

    /**
     * View type for the signed-in user's messages; ADMIN (1) covers every other sender.
     */
    var USER = 0
        private set
    val ADMIN = 1

    /**
     * Handed to each admin holder when it is created, so setUrlAvatar only affects holders built
     * after the call.
     */
    private var avatarAdmin = ""

    /**
     * Set avatar of admin
     */
    fun setUrlAvatar(url: String) {
        avatarAdmin = url
    }

    /**
     * Messages whose idSender equals the signed-in user's email use the USER layout; every other
     * sender, including an empty one, uses ADMIN.
     */
    override fun getActualItemViewType(position: Int): Int {
        return if (dataSet[position].idSender == UserManager.userDetail.email) USER else ADMIN
    }

    override fun onActualBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast relies on onActualCreateViewHolder having built the holder for the same view
        // type at this position.
        if (getItemViewType(position) == USER)
            handleUserItemView(holder as ChatUserViewHolder, dataSet[position])
        else
            handleAdminItemView(holder as ChatAdminViewHolder, dataSet[position])
    }

    override fun onActualCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == USER) {
            val view = LayoutInflater.from(parent.context).inflate(
                ChatUserViewHolder.LAYOUT_ID,
                parent, false
            )
            ChatUserViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                ChatAdminViewHolder.LAYOUT_ID,
                parent, false
            )
            // Receives the avatar value current at creation; a recycled holder keeps this value
            // even if setUrlAvatar is called later.
            ChatAdminViewHolder(view, avatarAdmin)
        }
    }

    private fun handleUserItemView(holder: ChatUserViewHolder, item: MessageModel) {
        holder.fillData(item)
        // Reassigned on every bind, so a recycled holder carries the adapter's current listener.
        holder.onRecyclerViewItemClick = onRecyclerViewItemClick
    }

    private fun handleAdminItemView(holder: ChatAdminViewHolder, item: MessageModel) {
        holder.fillData(item)
        holder.onRecyclerViewItemClick = onRecyclerViewItemClick
    }
}
