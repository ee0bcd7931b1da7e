/*
 * Wraps the reply's "data" object as a LikeDataModel, defaulting to an empty model.
 */
package jp.dortetec.pirago.commons.api.response

import com.google.gson.annotations.SerializedName

import jp.dortetec.pirago.commons.api.model.LikeDataModel

data class LikeResponse(
    @SerializedName("data") val data: LikeDataModel = LikeDataModel()
) : BaseResponse()
