/*
 * Holds one page of FAQ results, read from JSON through Gson key names, and carries it between
 * Android components as a Parcel. writeToParcel writes the list size, then each FAQModel through
 * its own writeToParcel, then currentPage, lastPage and count. CREATOR reads the values back in
 * exactly that order, so both methods must change together.
 */
package jp.dortetec.pirago.commons.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FAQsModel(
        var results: List<FAQModel> = arrayListOf(),
        @SerializedName("current_page")
        var currentPage: Int = 1,
        @SerializedName("last_page")
        var lastPage: Int = 1,
        var count: Int = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(results.size)
        for (faq in results) faq.writeToParcel(parcel , 0)
        parcel.writeInt(currentPage)
        parcel.writeInt(lastPage)
        parcel.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FAQsModel> {
        override fun createFromParcel(parcel: Parcel): FAQsModel {
            var size = parcel.readInt()
            val results = ArrayList<FAQModel>(size)
            // Each pass reads one FAQModel from the parcel. A size of zero skips the loop, leaving
            // the three trailing ints next to read.
            while (size != 0) {
                results.add(FAQModel.CREATOR.createFromParcel(parcel))
                size--
            }
            return FAQsModel(
                    results,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<FAQsModel?> {
            return arrayOfNulls(size)
        }
    }
}
