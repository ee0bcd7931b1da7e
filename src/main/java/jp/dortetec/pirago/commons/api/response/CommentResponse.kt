/*
 * Maps the reply's "data" object to a CommentDataModel, with an empty model as default.
 */
package jp.dortetec.pirago.commons.api.response

import com.google.gson.annotations.SerializedName

import jp.dortetec.pirago.commons.api.model.CommentDataModel

data class CommentResponse(
    @SerializedName("data") val data: CommentDataModel = CommentDataModel()
) : BaseResponse()
