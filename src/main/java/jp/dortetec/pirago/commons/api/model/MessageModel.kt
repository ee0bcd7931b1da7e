package jp.dortetec.pirago.commons.api.model

/**
 * One chat message, read from the room's store with the keys it is written under.
 */
data class MessageModel(
    var idMessage: String = "",
    var text: String = "",
    var urlAvatar: String = "",
    var txtName: String = "",
    var timeStamp: Long = 0,
    var idSender: String = ""
)
