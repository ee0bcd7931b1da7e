/*
 * Carries one action update; all four fields are strings that start empty, and actionId is sent as
 * "action_id".
 */
package jp.dortetec.pirago.commons.api.request

import com.google.gson.annotations.SerializedName

data class UpdateActionRequest(
    @SerializedName("date")
    var date: String = "",
    @SerializedName("action_id")
    var actionId: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("value")
    var value: String = ""
)
