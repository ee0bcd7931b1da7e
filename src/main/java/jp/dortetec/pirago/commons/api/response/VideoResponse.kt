/*
 * Response body whose "data" JSON field maps to a DataVideoModel, beside BaseResponse fields.
 */
package jp.dortetec.pirago.commons.api.response

import com.google.gson.annotations.SerializedName

import jp.dortetec.pirago.commons.api.model.DataVideoModel

data class VideoResponse(
    @SerializedName("data")
    val data: DataVideoModel = DataVideoModel()
) : BaseResponse()
