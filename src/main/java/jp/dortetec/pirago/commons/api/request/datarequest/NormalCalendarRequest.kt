/*
 * Three string fields, date, type and value, each sent under its own name and empty by default.
 */
package jp.dortetec.pirago.commons.api.request.datarequest

import com.google.gson.annotations.SerializedName

data class NormalCalendarRequest(
    @SerializedName("date")
    var date: String = "",
    @SerializedName("type")
    var type: String = "",
    @SerializedName("value")
    var value: String = ""
)
