/*
 * Holds an email and an otp that stays null until it is assigned.
 */
package jp.dortetec.pirago.commons.api.request

data class OTPRequest (
  var email: String = "",
  var otp: String? = null
)
