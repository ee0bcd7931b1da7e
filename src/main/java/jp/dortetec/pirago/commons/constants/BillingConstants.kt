package jp.dortetec.pirago.commons.constants

import com.android.billingclient.api.BillingClient

object BillingConstants {
    const val SKU_PREMIUM_MONTH = "premium_month"
    const val SKU_PREMIUM_YEAR = "premium_year"

    /**
     * The product ids sold in Google Play, by type; the premium plans are subscriptions.
     */
    fun getSkuList(skuType: String): List<String> {
        return if (skuType == BillingClient.SkuType.SUBS) listOf(SKU_PREMIUM_MONTH, SKU_PREMIUM_YEAR) else emptyList()
    }
}
