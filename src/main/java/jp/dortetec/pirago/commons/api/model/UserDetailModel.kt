package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's profile, stored by UserManager for every screen. Open, as a friend
 * (PairingModel) is a user with a pairing status.
 */
open class UserDetailModel(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("u_id") var UID: String = "",
    @SerializedName("name") var name: String = "",
    @SerializedName("email") var email: String = "",
    @SerializedName("url_avatar") var urlAvatar: String = "",
    @SerializedName("url_body") var urlBody: String = "",
    @SerializedName("gender") var gender: Int = 0,
    @SerializedName("is_premium") var isPremium: Boolean = false,
    @SerializedName("current_plan") var currentPlan: String? = null,
    /** Epoch milliseconds; 0 when the user has no plan. */
    @SerializedName("expired_date") var expiredDate: Long = 0
)
