/*
 * Gson-mapped chat room record; snake_case JSON keys map onto the room id, FCM token list and
 * admin avatar.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

data class RoomChatModel(
    var createTime: String = "",
    var updateTime: String = "",
    @SerializedName("id_room") var idRoom: String = "",
    @SerializedName("fcm_tokens") var fcmTokens: MutableList<String> = mutableListOf(),
    @SerializedName("admin_avatar") var adminAvatar: String = ""
)
