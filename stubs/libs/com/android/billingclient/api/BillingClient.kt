/*
 * Stand-in for Google Play Billing (com.android.billingclient), which is not served here at the API the
 * app calls (Purchase.sku, queryPurchases(type)). There is no Play store on this host, so it answers as a
 * store where nothing has been paid: the product details asked for are offered, no purchase exists, and a
 * purchase flow ends cancelled. Only a test may set `paid`, to see the app's path after a payment.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun enablePendingPurchases(): Builder = this

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        fun build(): BillingClient = BillingClient(listener)
    }

    companion object {
        /** Set by tests only: the store then completes a purchase flow as paid. */
        @JvmStatic
        var paid = false

        /** Each purchase this store completed: its token and the product bought. */
        private val completed = mutableMapOf<String, String>()

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()

        /** The product bought with a token this store issued as purchased, as the store's records tell it. */
        @JvmStatic
        fun purchasedSku(purchaseToken: String?): String? = synchronized(completed) { completed[purchaseToken] }
    }

    private val handler = Handler(Looper.getMainLooper())
    private val purchases = mutableListOf<Purchase>()

    var isReady = false
        private set

    /** Connects at once and tells the listener on the main thread, as the real client does. */
    fun startConnection(listener: BillingClientStateListener) {
        // Unlike Play Billing, the connection never fails here, and onBillingServiceDisconnected
        // is never called.
        isReady = true
        handler.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun endConnection() {
        isReady = false
    }

    /**
     * The feature name is ignored: every feature counts as supported while connected, where Play
     * Billing can answer FEATURE_NOT_SUPPORTED.
     */
    fun isFeatureSupported(feature: String): BillingResult =
        BillingResult(if (isReady) BillingResponseCode.OK else BillingResponseCode.SERVICE_DISCONNECTED)

    /**
     * Only purchases this client instance completed are listed, held in memory; Play Billing lists
     * the purchases the signed-in account owns.
     */
    fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        Purchase.PurchasesResult(BillingResponseCode.OK, purchases.filter { it.skuType == skuType }.toMutableList())

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        // Every requested id gets details that carry only its id and type, with no price or title;
        // Play Billing leaves out ids the store doesn't offer.
        val details = params.skus.map { SkuDetails(it, params.type) }
        handler.post { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details) }
    }

    /**
     * Unpaid: the flow ends as cancelled by the user. Paid (tests only): the product is bought.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // No purchase screen is shown and the activity is unused; the outcome reaches the listener
        // later, on the main thread.
        handler.post {
            if (paid) {
                val purchase = Purchase(params.skuDetails.sku, params.skuDetails.type, "token-${UUID.randomUUID()}", Purchase.PurchaseState.PURCHASED)
                synchronized(completed) { completed[purchase.purchaseToken] = purchase.sku }
                purchases.add(purchase)
                listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase))
            } else {
                listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        // Acknowledging only checks that the token is known here; nothing records the purchase as
        // acknowledged.
        val known = purchases.any { it.purchaseToken == params.purchaseToken }
        handler.post { listener.onAcknowledgePurchaseResponse(BillingResult(if (known) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED)) }
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val consumed = purchases.removeAll { it.purchaseToken == params.purchaseToken }
        handler.post {
            listener.onConsumeResponse(BillingResult(if (consumed) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken)
        }
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "") {
    override fun toString() = "BillingResult(responseCode=$responseCode, debugMessage=$debugMessage)"
}

class Purchase(val sku: String, internal val skuType: String, val purchaseToken: String, val purchaseState: Int) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(val responseCode: Int, val purchasesList: MutableList<Purchase>)

    override fun toString() = "Purchase(sku=$sku, purchaseToken=$purchaseToken, purchaseState=$purchaseState)"
}

class SkuDetails(val sku: String, val type: String)

class SkuDetailsParams private constructor(val skus: List<String>, val type: String) {
    class Builder {
        private var skus: List<String> = emptyList()
        private var type = BillingClient.SkuType.INAPP

        fun setSkusList(skus: List<String?>): Builder = apply { this.skus = skus.filterNotNull() }

        fun setType(type: String): Builder = apply { this.type = type }

        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder = apply { this.skuDetails = skuDetails }

        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String): Builder = apply { this.purchaseToken = purchaseToken }

        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String): Builder = apply { this.purchaseToken = purchaseToken }

        fun build() = ConsumeParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}
