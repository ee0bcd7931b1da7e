/*
 * Title and body that SendNotificationRequest sends under its "notification" key; both start
 * empty.
 */
package jp.dortetec.pirago.commons.api.request.datarequest

import com.google.gson.annotations.SerializedName

data class FCMNotificationData(
        @SerializedName("body")
        var body: String = "",
        @SerializedName("title")
        var title: String = ""
)
