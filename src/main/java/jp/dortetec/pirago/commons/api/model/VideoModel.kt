package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

/**
 * A tutorial: type "video" plays youtubeId, type "image" shows urlImages.
 */
data class VideoModel(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("title") var title: String = "",
    @SerializedName("description") var description: String? = null,
    @SerializedName("url_thumbnail") var urlThumbnail: String? = null,
    @SerializedName("type") var type: String = "",
    @SerializedName("is_premium") var isPremium: Boolean = false,
    @SerializedName("youtube_id") var youtubeId: String = "",
    @SerializedName("url_images") var urlImages: List<String> = arrayListOf()
)
