/*
 * Holds one purchasable SKU parsed by Gson; defaults keep the object usable when JSON keys are
 * absent. Prices and listings arrive per region or language, and two computed getters choose the
 * entry for UserManager.strLanguage, re-read on every access.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName
import jp.dortetec.pirago.commons.manager.UserManager

data class SkuModel(
    @SerializedName("defaultLanguage") var defaultLanguage: String = "",
    @SerializedName("gracePeriod") var gracePeriod: String = "",
    @SerializedName("purchaseType") var purchaseType: String = "",
    @SerializedName("email_verified_at") var emailVerifiedAt: String = "",
    @SerializedName("sku") var sku: String = "",
    @SerializedName("status") var status: String = "active",
    @SerializedName("is_avatar") var isAvatar: Int = 0,
    @SerializedName("url_avatar") var urlAvatar: String = "",
    @SerializedName("url_body") var urlBody: String = "",

    var defaultPrice: PricesModel = PricesModel(),
    var prices: PricesAllModel = PricesAllModel(),
    var listings: ListingsModel = ListingsModel()
) {
    val pricesShow: PricesModel
        get() {
            // For example "ja" yields prices.JP; any unlisted code, empty included, falls back to
            // prices.US.
            return when (UserManager.strLanguage) {
                "ja" -> prices.JP
                "vi" -> prices.VN
                else -> prices.US
            }
        }

    val listingItemModel: ListingItemModel
        get() {
            // Same mapping as pricesShow, but listings use lowercase language keys, with en as
            // fallback.
            return when (UserManager.strLanguage) {
                "ja" -> listings.jp
                "vi" -> listings.vi
                else -> listings.en
            }
        }
}
