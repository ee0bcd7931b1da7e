/*
 * Groups the options for each appearance attribute as TypeModel lists, one per JSON key read by
 * Gson; only the body and skin lists are declared mutable.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

data class AllAttributesModel(
        @SerializedName("body") val body: MutableList<TypeModel> = ArrayList(),
        @SerializedName("skin") val skin: MutableList<TypeModel> = ArrayList(),
        @SerializedName("clothes") val clothes: List<TypeModel> = ArrayList(),
        @SerializedName("hair_style") val hairStyle: List<TypeModel> = ArrayList(),
        @SerializedName("hair_color") val hairColor: List<TypeModel> = ArrayList()
)
