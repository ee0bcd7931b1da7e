/*
 * Wraps one email, which Gson writes under the key email.
 */
package jp.dortetec.pirago.commons.api.request

import com.google.gson.annotations.SerializedName

data class RecoverPasswordRequest (
  @SerializedName("email")
  var email: String = ""
)
