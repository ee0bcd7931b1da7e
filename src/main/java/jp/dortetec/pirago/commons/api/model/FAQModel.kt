/*
 * Holds one FAQ entry parsed by Gson, where the answer comes from the JSON key spelled awnser, and
 * carries it between components as a Parcelable.
 */
package jp.dortetec.pirago.commons.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FAQModel(
    var id: Int = 0, var question: String = "",
    @SerializedName("awnser")
    var answer: String = ""
) : Parcelable {

    val strQuestion: String
        get() {
            // A question of up to 100 characters is shown whole, and a longer one keeps its first
            // 99 characters plus an ellipsis, so id 7 with a 150-character question gives " #7: ",
            // then 99 characters, then "...".
            return if (question.length <= 100) {
                " #" + id + ": " + question
            } else " #" + id + ": " + question.substring(
                0,
                99
            ) + "..."
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(question)
        parcel.writeString(answer)
    }

    companion object CREATOR : Parcelable.Creator<FAQModel> {
        override fun createFromParcel(parcel: Parcel): FAQModel {
            return FAQModel(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FAQModel?> {
            return arrayOfNulls(size)
        }
    }
}
