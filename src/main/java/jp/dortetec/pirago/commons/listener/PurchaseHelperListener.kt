/*
 * Callbacks that relay Google Play Billing results: purchase updates with a response code,
 * purchase history, SKU details, and the service connection result code.
 */
package jp.dortetec.pirago.commons.listener

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

interface PurchaseHelperListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?)
    fun onPurchaseHistoryResponse(purchasedItems: List<Purchase>)
    fun onSkuQueryResponse(skuDetails: List<SkuDetails>)
    fun onServiceConnected(resultCode: Int)
}
