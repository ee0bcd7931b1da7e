/*
 * Gson-mapped calendar day combining meal, weight, water, menses and action entries with an
 * integer visibility flag for each section. Weight and water arrive as nullable strings and
 * noAction as a nullable Int, so absent values stay distinct from zero.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

data class DataCalendarModel(
        @SerializedName("meal")
        val meal: MealModel = MealModel(),
        @SerializedName("weight")
        var weight: String? = null,
        @SerializedName("water")
        var water: String? = null,
        @SerializedName("menses")
        var menses: Int = 0,
        @SerializedName("gender")
        var gender: Int = 1,
        @SerializedName("is_show_meal")
        var showMeal: Int = 0,
        @SerializedName("is_show_action")
        var showAction: Int = 0,
        @SerializedName("is_show_weight")
        var showWeight: Int = 0,
        @SerializedName("is_show_water")
        var showWater: Int = 0,
        @SerializedName("is_show_menses")
        var showMenses: Int = 0,
        @SerializedName("no_action")
        var noAction: Int? = null,
        @SerializedName("action")
        var action: List<ActionModel> = arrayListOf()

){
    /**
     * Each flag counts as shown only when it is exactly 1, so 0, 2 or any other value reads as
     * hidden.
     */
    val isShowMeal get() = showMeal == 1
    val isShowAction get() = showAction == 1
    val isShowWeight get() = showWeight == 1
    val isShowWater get() = showWater == 1
    val isShowMenses get() = showMenses == 1
}
