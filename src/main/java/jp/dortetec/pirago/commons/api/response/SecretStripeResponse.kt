/*
 * Carries a single data string beside BaseResponse fields, defaulting to empty.
 */
package jp.dortetec.pirago.commons.api.response

data class SecretStripeResponse(
    var data: String = ""
) : BaseResponse()
