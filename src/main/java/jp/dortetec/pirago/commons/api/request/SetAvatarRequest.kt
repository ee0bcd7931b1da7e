/*
 * Request body for an avatar: six optional Int parts, each sent under its annotated snake_case
 * key; with Gson's default settings, null parts are left out of the JSON.
 */
package jp.dortetec.pirago.commons.api.request

import com.google.gson.annotations.SerializedName

class SetAvatarRequest {
    @SerializedName("body")
    var body: Int? = null
    @SerializedName("gender")
    var gender: Int? = null
    @SerializedName("skin")
    var skin: Int? = null
    @SerializedName("hair_style")
    var hairStyle: Int? = null
    @SerializedName("hair_color")
    var hairColor: Int? = null
    @SerializedName("clothes")
    var clothes: Int? = null
}
