/*
 * Payload that SendNotificationRequest sends under its "data" key.
 */
package jp.dortetec.pirago.commons.api.request.datarequest

import com.google.gson.annotations.SerializedName

/**
 * Three properties use other JSON keys: userName is sent as "txtName", mes as "text" and time as
 * "timeStamp"; type and time start at 0, the rest empty.
 */
data class FCMSendData(
        @SerializedName("type")
        var type: Int = 0,
        @SerializedName("body")
        var body: String = "",
        @SerializedName("title")
        var title: String = "",
        @SerializedName("txtName")
        var userName: String = "",
        @SerializedName("text")
        var mes: String = "",
        @SerializedName("idMessage")
        var idMessage: String = "",
        @SerializedName("urlAvatar")
        var urlAvatar: String = "",
        @SerializedName("idSender")
        var idSender: String = "",
        @SerializedName("timeStamp")
        var time: Long = 0
)
