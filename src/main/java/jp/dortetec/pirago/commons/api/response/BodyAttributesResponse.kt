/*
 * Holds the reply's "data" object as an AllAttributesModel, starting from an empty model by
 * default.
 */
package jp.dortetec.pirago.commons.api.response

import com.google.gson.annotations.SerializedName

import jp.dortetec.pirago.commons.api.model.AllAttributesModel

data class BodyAttributesResponse(
    @SerializedName("data") val data: AllAttributesModel = AllAttributesModel()
) : BaseResponse()
