/*
 * Holds the token fields of a login response, read from snake_case keys. Each field is nullable
 * and defaults to null; expiresIn is kept as a String.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

data class LoginDataModel(
        @SerializedName("token_type")
        var tokenType: String? = null,
        @SerializedName("expires_in")
        var expiresIn: String? = null,
        @SerializedName("access_token")
        var accessToken: String? = null,
        @SerializedName("refresh_token")
        var refreshToken: String? = null
)
