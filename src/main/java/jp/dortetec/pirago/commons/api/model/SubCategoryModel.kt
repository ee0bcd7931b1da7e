/*
 * Subcategory record that Gson fills from JSON and that can be passed between Android components
 * as a Parcelable.
 */
package jp.dortetec.pirago.commons.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SubCategoryModel(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("url") val url: String = "",
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubCategoryModel> {
            // Reads fields in the exact order writeToParcel writes them: id, title, url; changing
            // either order corrupts the restored object.
            override fun createFromParcel(parcel: Parcel): SubCategoryModel =
                SubCategoryModel(parcel.readInt(), parcel.readString()!!, parcel.readString()!!)

            override fun newArray(size: Int): Array<SubCategoryModel?> = arrayOfNulls(size)
        }
    }

    /**
     * Zero: the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(url)
    }
}
