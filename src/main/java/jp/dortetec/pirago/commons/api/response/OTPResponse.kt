/*
 * Carries an otp string beside BaseResponse fields, defaulting to empty.
 */
package jp.dortetec.pirago.commons.api.response

data class OTPResponse(
    var otp: String = ""
): BaseResponse()
