/*
 * Wraps the "data" thread-list model with BaseResponse fields; a fresh DataListThreadModel is used
 * when constructed without arguments.
 */
package jp.dortetec.pirago.commons.api.response

import com.google.gson.annotations.SerializedName
import jp.dortetec.pirago.commons.api.model.DataListThreadModel

data class ListThreadResponse(
    @SerializedName("data")
    var data: DataListThreadModel = DataListThreadModel()
) : BaseResponse()
