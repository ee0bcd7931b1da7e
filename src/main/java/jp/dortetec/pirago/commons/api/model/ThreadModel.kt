package jp.dortetec.pirago.commons.api.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A thread of the board. updatedAt is in epoch seconds; commentData is sent with the detail only.
 */
@Parcelize
data class ThreadModel(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("u_id") var UID: String = "",
    @SerializedName("user_id") var userId: Int = 0,
    @SerializedName("user_name") var userName: String = "",
    @SerializedName("url_avatar") var urlAvatar: String = "",
    @SerializedName("url_photo") var urlPhoto: String? = null,
    @SerializedName("url_thumbnail") var urlThumbnail: String? = null,
    @SerializedName("content") var content: String? = null,
    @SerializedName("created_at") var createdAt: String = "",
    @SerializedName("updated_at") var updatedAt: String = "",
    @SerializedName("likes_count") var likesCount: Int = 0,
    @SerializedName("comments_count") var commentsCount: Int = 0,
    @SerializedName("has_like") var hasLike: Boolean = false,
    @SerializedName("comments") var commentData: MutableList<CommentModel>? = null
) : Parcelable
