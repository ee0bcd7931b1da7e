/*
 * Carries a category with its id, title, url and SubCategoryModel children, mapped by Gson and
 * sent as a Parcelable. The children travel as a count followed by each child's own fields, so
 * writeToParcel and the Creator must keep one order.
 */
package jp.dortetec.pirago.commons.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CategoryModel(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("title") val title: String = "",
        @SerializedName("url") val url: String = "",
        @SerializedName("subs") val data: List<SubCategoryModel> = ArrayList()
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeString(title)
        writeString(url)
        // With an empty list only 0 is written, and the reader then adds nothing.
        writeInt(data.size)
        data.forEach { model ->
            model.writeToParcel(this, 0)
        }
    }

    class Creator : Parcelable.Creator<CategoryModel> {
        override fun createFromParcel(parcel: Parcel): CategoryModel = with(parcel) {
            val id = readInt()
            val title = readString()!!
            val url = readString()!!
            var length = readInt()
            val subCategories = ArrayList<SubCategoryModel>(length).apply {
                // Counts down the stored length, so a stored 2 reads two children back.
                while (length > 0) {
                    add(SubCategoryModel.CREATOR.createFromParcel(this@with))
                    --length
                }
            }
            CategoryModel(id, title, url, subCategories)
        }

        override fun newArray(size: Int): Array<out CategoryModel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CategoryModel> = Creator()
    }
}
