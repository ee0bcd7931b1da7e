package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

/**
 * One choice of an avatar part. The check mark is the screen's state, not part of the data, so
 * it is left out of equality and of the JSON.
 */
data class TypeModel(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("name") var name: String = "",
    @SerializedName("gender") var gender: Int = 0,
    @SerializedName("is_premium") var isPremium: Boolean = false
) {
    @Transient
    private var checked = false

    val isCheck: Boolean
        get() = checked

    fun setCheck(check: Boolean) {
        checked = check
    }
}
