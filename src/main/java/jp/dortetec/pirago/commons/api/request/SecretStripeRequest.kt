/*
 * Holds an integer amount, a currency and a description, which default to zero or empty.
 */
package jp.dortetec.pirago.commons.api.request

data class SecretStripeRequest (
  var amount: Int = 0,
  var currency: String = "",
  var description: String = ""
)
