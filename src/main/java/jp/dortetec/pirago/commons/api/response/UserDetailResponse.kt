/*
 * Response body pairing the BaseResponse fields with one UserDetailModel as data.
 */
package jp.dortetec.pirago.commons.api.response

import jp.dortetec.pirago.commons.api.model.UserDetailModel

data class UserDetailResponse(
    var data : UserDetailModel = UserDetailModel()
) : BaseResponse()
