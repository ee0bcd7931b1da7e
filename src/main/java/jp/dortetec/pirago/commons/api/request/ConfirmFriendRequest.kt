/*
 * Holds an email plus an is_confirm flag that is stored as a string, not a boolean.
 */
package jp.dortetec.pirago.commons.api.request

import com.google.gson.annotations.SerializedName

data class ConfirmFriendRequest (
  @SerializedName("email")
  var email: String = "",
  @SerializedName("is_confirm")
  var isConfirm: String = ""
)
