package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

/**
 * Each meal is null when not recorded for the day, else 1 (eaten) or 0 (not eaten).
 */
data class MealModel(
    @SerializedName("breakfast") var breakfast: Int? = null,
    @SerializedName("lunch") var lunch: Int? = null,
    @SerializedName("dinner") var dinner: Int? = null,
    @SerializedName("side_meals") var sideMeal: Int? = null
)
