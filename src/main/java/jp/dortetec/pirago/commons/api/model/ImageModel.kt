/*
 * Carries an image URI and a selection flag, read from the image_uri and is_Selected keys, and
 * passes them through a Parcel.
 */
package jp.dortetec.pirago.commons.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ImageModel(
        @SerializedName("image_uri")
        var imageUri: String = "",
        @SerializedName("is_Selected")
        var isSelected : Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUri)
        // The Boolean is stored as an int, 1 or 0. createFromParcel reads the string first, then
        // treats any nonzero int as true.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageModel> {
        override fun createFromParcel(parcel: Parcel): ImageModel {
            return ImageModel(
                    parcel.readString()!!,
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<ImageModel?> {
            return arrayOfNulls(size)
        }
    }
}
