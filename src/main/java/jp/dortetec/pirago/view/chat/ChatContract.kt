/*
 * Splits the chat screen into view and presenter: the view receives the room in getRoomChat and
 * full message lists in realTimeChatData, and sendMessage takes the room id explicitly.
 */
package jp.dortetec.pirago.view.chat

import jp.dortetec.pirago.commons.api.model.MessageModel
import jp.dortetec.pirago.commons.api.model.RoomChatModel
import jp.dortetec.pirago.commons.base.mvp.MVPView

interface ChatContract {
    interface View : MVPView {
        fun realTimeChatData(chat: List<MessageModel>)
        fun getRoomChat(roomModel: RoomChatModel)
    }

    interface Presenter {
        fun addRealtimeUpdate()
        fun sendMessage(text: String, roomID: String)
        fun getRoomChat()
        fun onDestroy()
    }
}
