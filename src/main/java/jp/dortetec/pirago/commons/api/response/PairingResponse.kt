/*
 * Wraps the "data" pairing model with BaseResponse fields; a new DataPairingModel is the default
 * value.
 */
package jp.dortetec.pirago.commons.api.response

import com.google.gson.annotations.SerializedName
import jp.dortetec.pirago.commons.api.model.DataPairingModel

data class PairingResponse (
    @SerializedName("data")
    val data: DataPairingModel = DataPairingModel()
): BaseResponse()
