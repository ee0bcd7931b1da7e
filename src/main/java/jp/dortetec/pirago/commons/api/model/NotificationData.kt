package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

/**
 * The outcome of a push send for one recipient.
 */
data class NotificationData(
    @SerializedName("message_id") var messageId: String? = null,
    @SerializedName("registration_id") var registrationId: String? = null,
    @SerializedName("error") var error: String? = null
)
