package jp.dortetec.pirago.commons.api.request

import com.google.gson.annotations.SerializedName

import jp.dortetec.pirago.commons.api.request.datarequest.FCMNotificationData
import jp.dortetec.pirago.commons.api.request.datarequest.FCMSendData

/**
 * Gson sends fcmTokens under the JSON key "registration_ids". It starts empty, so no recipients are
 * set until a caller adds them.
 */
data class SendNotificationRequest(
        @SerializedName("notification")
        var notification: FCMNotificationData = FCMNotificationData(),
        @SerializedName("data")
        var data: FCMSendData = FCMSendData(),
        @SerializedName("registration_ids")
        var fcmTokens: List<String> = mutableListOf()
)
