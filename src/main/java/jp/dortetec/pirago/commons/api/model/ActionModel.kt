/*
 * Carries an action's id, name and time, filled by Gson from its JSON keys and sent between
 * Android components as a Parcelable.
 */
package jp.dortetec.pirago.commons.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ActionModel(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("name") val name: String = "",
        @SerializedName("time") val time: Int = 0
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeString(name)
        writeInt(time)
    }

    class Creator : Parcelable.Creator<ActionModel> {
        override fun createFromParcel(parcel: Parcel): ActionModel = with(parcel) {
            // Reads in the same int, string, int order that writeToParcel writes; a null name in
            // the parcel throws here.
            ActionModel(readInt(), readString()!!, readInt())
        }

        override fun newArray(size: Int): Array<out ActionModel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ActionModel> = Creator()
    }
}
