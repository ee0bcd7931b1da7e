/*
 * Gson-mapped payload pairing a default gender code with a mutable attribute list, which defaults
 * to empty.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

data class DataAttributeModel(

        @SerializedName("gender_default")
        val genderDefault: Int = 0,
        @SerializedName("attributes")
        val attributes: MutableList<AttributeModel> = arrayListOf()
)
