/*
 * Holds one comment record that Gson fills from the JSON keys and that Android can pass between
 * components as a Parcelable. writeToParcel flattens the fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order, so the two must always change
 * together.
 */
package jp.dortetec.pirago.commons.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CommentModel(
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("u_id")
        var UID: String = "",
        @SerializedName("user_id")
        var userId: Int = 0,
        @SerializedName("user_name")
        var userName: String = "",
        @SerializedName("is_premium")
        var premium: Int = 0,
        @SerializedName("url_avatar")
        var urlAvatar: String = "",
        @SerializedName("comment")
        var comment: String = "",
        @SerializedName("created_at")
        var createdAt: String = "",
        @SerializedName("updated_at")
        var updatedAt: String = "",
        @SerializedName("has_comment")
        var hasComment: Boolean = false
) : Parcelable {
    /**
     * This write order is the parcel layout; adding, removing or reordering a field here without
     * matching createFromParcel shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(UID)
        parcel.writeInt(userId)
        parcel.writeString(userName)
        parcel.writeInt(premium)
        parcel.writeString(urlAvatar)
        parcel.writeString(comment)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        // The Boolean is stored as an Int, 1 or 0, and is read back as true for any nonzero value.
        parcel.writeInt(if (hasComment) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommentModel> {
        override fun createFromParcel(parcel: Parcel): CommentModel {
            // The !! assertions hold for parcels from writeToParcel, since the String fields are
            // non-null, but a parcel with a null string in these slots throws.
            return CommentModel(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CommentModel?> {
            return arrayOfNulls(size)
        }
    }
}
