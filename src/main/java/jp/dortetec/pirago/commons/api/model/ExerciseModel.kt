/*
 * Describes an exercise and its sub-exercises, parsed from JSON by Gson and passed between Android
 * components as a Parcelable. writeToParcel and CREATOR must write and read the fields in the same
 * order.
 */
package jp.dortetec.pirago.commons.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/*
* ID: 運動ID
* Name: 運動名
*/
data class ExerciseModel(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("name")
    val name: String = "",
    @SerializedName("subs")
    val data: MutableList<SubExerciseModel> = mutableListOf()
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        // The count goes first so that createFromParcel knows how many sub-exercise records
        // follow, and each record is then written inline with flags 0.
        parcel.writeInt(data.size)
        for (i in data) {
            i.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ExerciseModel> {
        override fun createFromParcel(parcel: Parcel): ExerciseModel {
            return ExerciseModel(
                parcel.readInt(),
                parcel.readString()!!,
                mutableListOf<SubExerciseModel>().apply {
                    // Reads the count, then rebuilds that many sub-exercises in order from the
                    // same parcel.
                    repeat(parcel.readInt()) {
                        add(SubExerciseModel.CREATOR.createFromParcel(parcel))
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<ExerciseModel?> {
            return arrayOfNulls(size)
        }
    }
}
