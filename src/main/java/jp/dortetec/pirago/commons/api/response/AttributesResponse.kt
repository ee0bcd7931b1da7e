/*
 * Wraps a Gson-parsed reply whose "data" object becomes a DataAttributeModel, empty by default.
 */
package jp.dortetec.pirago.commons.api.response

import com.google.gson.annotations.SerializedName

import jp.dortetec.pirago.commons.api.model.DataAttributeModel

data class AttributesResponse(
    @SerializedName("data") val data: DataAttributeModel = DataAttributeModel()
) : BaseResponse()
