/*
 * A sub-exercise id and name, made Parcelable by hand. writeToParcel writes id then name, and
 * CREATOR reads them back in that same order. A field added to one side must be added to the other
 * at the same position.
 */
package jp.dortetec.pirago.commons.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SubExerciseModel(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = ""
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubExerciseModel> {
            // Read in the order writeToParcel writes: id, then name.
            override fun createFromParcel(parcel: Parcel): SubExerciseModel =
                SubExerciseModel(parcel.readInt(), parcel.readString()!!)

            override fun newArray(size: Int): Array<SubExerciseModel?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }
}
