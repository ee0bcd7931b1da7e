/*
 * Carries a DataFriendSettingModel parsed from the "data" key, plus the inherited code, msg and
 * error_messages.
 */
package jp.dortetec.pirago.commons.api.response

import com.google.gson.annotations.SerializedName

import jp.dortetec.pirago.commons.api.model.DataFriendSettingModel

data class DataFriendSettingResponse(
    @SerializedName("data") val data: DataFriendSettingModel = DataFriendSettingModel()
) : BaseResponse()
