package jp.dortetec.pirago.commons.api.request

import com.google.gson.annotations.SerializedName

/**
 * The password grant; the presenters fill in the grant fields and the push token.
 */
data class LoginRequest(
    @SerializedName("username")
    var userName: String = "",
    @SerializedName("password")
    var password: String = "",
    @SerializedName("grant_type")
    var grantType: String = "",
    @SerializedName("client_id")
    var clientId: String = "",
    @SerializedName("client_secret")
    var clientSecret: String = "",
    @SerializedName("scope")
    var scope: String = "",
    @SerializedName("fcm_token")
    var fcmToken: String = ""
)
