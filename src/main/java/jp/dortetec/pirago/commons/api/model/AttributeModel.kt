/*
 * Holds one chosen value per appearance attribute plus gender, as Gson-mapped ints that default to
 * 0 and are vars, so callers can change a choice in place.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

data class AttributeModel(
        @SerializedName("gender") var gender: Int = 0,
        @SerializedName("body") var body: Int = 0,
        @SerializedName("skin") var skin: Int = 0,
        @SerializedName("clothes") var clothes: Int = 0,
        @SerializedName("hair_style") var hairStyle: Int = 0,
        @SerializedName("hair_color") var hairColor: Int = 0
)
