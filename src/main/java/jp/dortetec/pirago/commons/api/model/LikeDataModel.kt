/*
 * Holds like state, read from the has_like and likes_count keys.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

data class LikeDataModel(
        @SerializedName("has_like")
        var hasLike: Boolean = false,
        @SerializedName("likes_count")
        var likeCount: Int = 0
)
