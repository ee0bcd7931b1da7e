/*
 * Holds a type string and an email, both defaulting to empty strings.
 */
package jp.dortetec.pirago.commons.api.request

import com.google.gson.annotations.SerializedName

data class FriendSettingRequest (
  @SerializedName("type")
  var type: String = "",
  @SerializedName("email")
  var email: String = ""
)
