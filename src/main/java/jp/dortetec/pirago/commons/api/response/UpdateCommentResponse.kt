/*
 * Response body whose "data" JSON field maps to one CommentModel, beside BaseResponse fields.
 */
package jp.dortetec.pirago.commons.api.response

import com.google.gson.annotations.SerializedName

import jp.dortetec.pirago.commons.api.model.CommentModel

data class UpdateCommentResponse (
    @SerializedName("data")
    val data: CommentModel = CommentModel()
) : BaseResponse()
