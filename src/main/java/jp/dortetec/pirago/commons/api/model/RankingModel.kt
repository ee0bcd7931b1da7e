/*
 * Holds one ranking post as Gson reads it, with each field bound to a snake_case JSON key. Every
 * field has a default, such as type "meal" and orderBy "likes_count".
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

/**
 * It is open so RankingDetailDataModel can add comments; as a plain class it compares by identity,
 * not by these fields.
 */
open class RankingModel(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("u_id") var UID: String = "",
    @SerializedName("user_id") var userId: Int = 0,
    @SerializedName("is_premium") var premium: Int = 0,
    @SerializedName("user_name") var userName: String = "",
    @SerializedName("url_avatar") var urlAvatar: String = "",
    @SerializedName("url_photo") var urlPhoto: String = "",
    @SerializedName("url_thumbnail") var urlThumbnail: String = "",
    @SerializedName("created_at") var createdAt: String = "",
    @SerializedName("content") var content: String = "",
    @SerializedName("likes_count") var likesCount: Int = 0,
    @SerializedName("comments_count") var commentsCount: Int = 0,
    @SerializedName("days") var days: Int = 0,
    @SerializedName("has_like") var hasLike: Boolean = false,
    @SerializedName("type") var type: String = "meal",
    @SerializedName("order_by") var orderBy: String = "likes_count"
)
