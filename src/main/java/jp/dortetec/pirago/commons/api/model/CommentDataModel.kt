/*
 * Pairs a comment id with a comment count, both Gson-mapped ints that default to 0.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

data class CommentDataModel(
        @SerializedName("comment_id") var commentId: Int = 0,
        @SerializedName("comments_count") var commentCount: Int = 0
)
