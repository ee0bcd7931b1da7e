/*
 * Pairs BaseResponse fields with login data, which stays null unless supplied.
 */
package jp.dortetec.pirago.commons.api.response

import jp.dortetec.pirago.commons.api.model.LoginDataModel

data class LoginResponse(
    var data: LoginDataModel? = null
) : BaseResponse()
