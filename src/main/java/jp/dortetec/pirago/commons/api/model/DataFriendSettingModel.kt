/*
 * Holds a friend's visibility setting for each data category, parsed by Gson from integer JSON
 * fields, and exposes a Boolean view of each one.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

data class DataFriendSettingModel(
    @SerializedName("meal")
    var showMeal: Int = 0,
    @SerializedName("action")
    var showAction: Int = 0,
    @SerializedName("weight")
    var showWeight: Int = 0,
    @SerializedName("water")
    var showWater: Int = 0,
    @SerializedName("menses")
    var showMenses: Int = 0,
) {
    /**
     * Only the value 1 counts as shown, so 0, 2 or any other integer reads as hidden.
     */
    val isShowMeal: Boolean
        get() = showMeal == 1

    val isShowAction: Boolean
        get() = showAction == 1

    val isShowWeight: Boolean
        get() = showWeight == 1

    val isShowWater: Boolean
        get() = showWater == 1

    val isShowMenses: Boolean
        get() = showMenses == 1

}
