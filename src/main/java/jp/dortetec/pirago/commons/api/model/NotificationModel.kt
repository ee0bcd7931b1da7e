package jp.dortetec.pirago.commons.api.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * sentAt is in epoch seconds. read is 0 until the notification is opened.
 */
@Parcelize
data class NotificationModel(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("title") var title: String? = null,
    @SerializedName("content") var content: String? = null,
    @SerializedName("sent_at") var sentAt: String? = null,
    @SerializedName("read") var read: Int = 0
) : Parcelable {
    /** True while unread, which shows the status icon. */
    val isUnread: Boolean
        get() = read == 0
}
