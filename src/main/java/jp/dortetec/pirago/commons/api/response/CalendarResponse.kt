/*
 * Parses the reply's "data" object into a DataCalendarModel, starting from an empty model by
 * default.
 */
package jp.dortetec.pirago.commons.api.response

import com.google.gson.annotations.SerializedName

import jp.dortetec.pirago.commons.api.model.DataCalendarModel

data class CalendarResponse(
    @SerializedName("data") val data: DataCalendarModel = DataCalendarModel()
) : BaseResponse()
