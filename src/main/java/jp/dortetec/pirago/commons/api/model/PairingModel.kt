/*
 * Parcelable pairing result that adds a status string and a statusConfirm code to UserDetailModel.
 */
package jp.dortetec.pirago.commons.api.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class PairingModel(
    @SerializedName("status")
    val status: String="",
    var statusConfirm:Int = 999

):UserDetailModel(), Parcelable
