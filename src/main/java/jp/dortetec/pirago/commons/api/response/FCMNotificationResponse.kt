/*
 * Maps a multicast send result from snake_case keys onto camelCase properties; unlike its
 * neighbours it does not extend BaseResponse.
 */
package jp.dortetec.pirago.commons.api.response

import com.google.gson.annotations.SerializedName

import jp.dortetec.pirago.commons.api.model.NotificationData

/**
 * The counts default to 0 but are typed nullable, so readers must allow for null.
 */
data class FCMNotificationResponse(
    @SerializedName("multicast_id")
    var multicastId: Long? = 0L,
    @SerializedName("success")
    var success: Int? = 0,
    @SerializedName("failure")
    var failure: Int? = 0,
    @SerializedName("canonical_ids")
    var canonicalIds: Int? = 0,
    @SerializedName("results")
    var results: List<NotificationData> = arrayListOf()
)
