/*
 * Wraps a single content string that Gson writes under the key content.
 */
package jp.dortetec.pirago.commons.api.request

import com.google.gson.annotations.SerializedName

data class ContactUsRequest (
  @SerializedName("content")
  var content: String = ""
)
