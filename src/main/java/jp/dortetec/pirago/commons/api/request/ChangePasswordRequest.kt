/*
 * Holds the old and new passwords, which Gson names old_password and new_password.
 */
package jp.dortetec.pirago.commons.api.request

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequest (
  @SerializedName("old_password")
  var oldPassword: String = "",
  @SerializedName("new_password")
  var newPassword: String = ""
)
