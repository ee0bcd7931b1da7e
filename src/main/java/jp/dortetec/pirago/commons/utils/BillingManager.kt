/*
 * Wraps a Play Billing client: building the manager creates the client and starts a connection,
 * and a successful connection triggers a subscription-then-in-app product details query. Requests
 * go through executeServiceRequest, which runs the work right away when the connected flag is set
 * and otherwise connects first, running it only after a successful setup. Purchases from
 * onPurchasesUpdated or queryPurchasesAsync go through processPurchases. It records purchased
 * items, then consumes the one named SKU and acknowledges every other purchase. Error codes are
 * logged by logErrorType, and a few of them notify the listener, reconnect or re-query purchases.
 */
package jp.dortetec.pirago.commons.utils

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.constants.BillingConstants
import jp.dortetec.pirago.commons.listener.BillingUpdatesListener
import timber.log.Timber

/**
 * The context is used for string resources in error messages, and the listener receives those
 * messages through onBillingError.
 */
class BillingManager(
    internal val context: Context,
    private val billingUpdatesListener: BillingUpdatesListener
) : PurchasesUpdatedListener {

    companion object {
        private val TAG: String = BillingManager::class.java.name
    }

    /**
     * Holds purchases seen in the PURCHASED state; it is cleared only when a queryPurchasesAsync
     * request actually runs, so purchases from onPurchasesUpdated accumulate until then.
     */
    private val myPurchasesResultList = mutableListOf<Purchase>()
    /**
     * Created lazily on the first consume; tokens are never removed, so each purchase token is
     * scheduled for consumption at most once per manager instance.
     */
    private var tokensToBeConsumed: MutableSet<String>? = null
    internal var myBillingClient: BillingClient? = null
    /**
     * Set to true only after an OK setup and false on disconnect; executeServiceRequest relies on
     * this flag rather than on the client's isReady.
     */
    private var isServiceConnected = false

    init {
        // Registering this object as the listener routes every purchase result to
        // onPurchasesUpdated.
        myBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
        connectToPlayBillingService()
    }

    private fun connectToPlayBillingService() {
        // When the client is already ready, no connection is started and the SKU details query is
        // not run.
        if (!myBillingClient!!.isReady) {
            startServiceConnection(Runnable {
                querySkuDetails()
            })
        }
    }

    private fun queryPurchasesAsync() {
        executeServiceRequest(Runnable {
            myPurchasesResultList.clear()
            // Synchronous call; the in-app result is used below even if its response code is not
            // OK.
            val result = myBillingClient!!.queryPurchases(BillingClient.SkuType.INAPP)
            if (areSubscriptionsSupported()) {
                val subscriptionResult = myBillingClient!!.queryPurchases(BillingClient.SkuType.SUBS)
                Timber.e("Querying subscriptions result code: "
                        + subscriptionResult.responseCode
                        + " res: " + subscriptionResult.purchasesList!!.size)
                if (subscriptionResult.responseCode == BillingResponseCode.OK) {
                    // Subscription purchases are appended to the in-app list so both kinds reach
                    // processPurchases together; if the subscription query fails, only in-app
                    // purchases are processed.
                    result.purchasesList!!.addAll(subscriptionResult.purchasesList!!)
                } else {
                    Timber.e("Got an error response trying to query subscription purchases")
                }
            } else if (result.responseCode == BillingResponseCode.OK) {
                Timber.e("Skipped subscription purchases query since they are not supported")
            } else {
                Timber.e("queryPurchases() got an error response code: " + result.responseCode)
            }
            Timber.e("Local Query Purchase List Size: %s", result.purchasesList!!.size)
            processPurchases(result.purchasesList)
        })
    }

    private fun processPurchases(purchases: List<Purchase>?) {
        // The non-null assertion throws on a null list, so callers must pass a list.
        if (purchases!!.isNotEmpty()) {
            Timber.e("purchase list size: %s", purchases.size)
        }
        // First pass: only PURCHASED items are recorded; PENDING items are just logged.
        for (purchase in purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                handlePurchase(purchase)
            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                Timber.e("Received a pending purchase of SKU: %s", purchase.sku)
            }
        }

        // Second pass covers every purchase regardless of state, so pending purchases are also
        // sent to consume or acknowledge.
        for (purchase in purchases) {
            // Only this SKU is consumed so it can be bought again; any other SKU is acknowledged.
            if (purchase.sku == "1minutediet_year") {
                handleConsumablePurchasesAsync(purchase)
            } else {
                acknowledgeNonConsumablePurchasesAsync(purchase)
            }
        }
    }

    private fun acknowledgeNonConsumablePurchasesAsync(purchase: Purchase) {
        executeServiceRequest(Runnable {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken).build()
            // The result is only logged; a failed acknowledgement is not retried here.
            myBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    Timber.e("onAcknowledgePurchaseResponse: %s", billingResult.responseCode)
                } else {
                    Timber.e("onAcknowledgePurchaseResponse: %s", billingResult.debugMessage)
                }
            }
        })
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Timber.e("onPurchasesUpdate() responseCode: %s", billingResult.responseCode)
        // A null list with an OK code falls through to logErrorType, which then logs the OK
        // message.
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases)
        } else {
            logErrorType(billingResult)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        Timber.e("Got a purchase: %s", purchase)
        myPurchasesResultList.add(purchase)
    }

    private fun handleConsumablePurchasesAsync(purchase: Purchase) {
        val onConsumeListener: ConsumeResponseListener =
            ConsumeResponseListener { billingResult, purchaseToken ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    Timber.e("onConsumeResponse, Purchase Token: %s", purchaseToken)
                } else {
                    Timber.e("onConsumeResponse: %s", billingResult.debugMessage)
                }
            }

        // Example: if the same token arrives from onPurchasesUpdated and then from
        // queryPurchasesAsync, the second call returns here without a second consume request.
        if (tokensToBeConsumed == null) {
            this.tokensToBeConsumed = HashSet()
        } else if (tokensToBeConsumed!!.contains(purchase.purchaseToken)) {
            Timber.e("Token was already scheduled to be consumed - skipping...")
            return
        }

        // The token is marked before the request runs, so if the connection never succeeds, that
        // token is still skipped on later calls.
        tokensToBeConsumed!!.add(purchase.purchaseToken)
        executeServiceRequest(Runnable {
            val params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken).build()
            myBillingClient!!.consumeAsync(params, onConsumeListener)
        })
    }

    private fun logErrorType(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingResponseCode.BILLING_UNAVAILABLE, BillingResponseCode.DEVELOPER_ERROR -> Timber.e("Billing unavailable. Make sure your Google Play app is setup correctly")
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> Timber.e("Billing feature is not supported on your device")
            BillingResponseCode.ITEM_UNAVAILABLE -> Timber.e("Product is not available for purchase")
            BillingResponseCode.ERROR -> Timber.e("fatal error during API action")
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Timber.e("Failure to purchase since item is already owned")
                // Re-querying purchases lets an already-owned item go through processPurchases.
                queryPurchasesAsync()
            }
            BillingResponseCode.ITEM_NOT_OWNED -> Timber.e("Failure to consume since item is not owned")
            BillingResponseCode.SERVICE_TIMEOUT -> Timber.e("Billing service timeout occurred")
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                // Reports the disconnect, then reconnects; a successful reconnect also reruns the
                // SKU details query.
                billingUpdatesListener.onBillingError(context.getString(R.string.err_service_disconnected))
                connectToPlayBillingService()
            }
            BillingResponseCode.SERVICE_UNAVAILABLE -> billingUpdatesListener.onBillingError(context.getString(R.string.err_no_internet))
            BillingResponseCode.USER_CANCELED -> Timber.e("User has cancelled Purchase!")
            // Reached on every successful setup, because startServiceConnection passes all setup
            // results here.
            BillingResponseCode.OK -> Timber.e("Setup successful!")
            else -> Timber.e("Billing unavailable. Please check your device")
        }
    }

    private fun executeServiceRequest(runnable: Runnable) {
        // Each call made while the flag is false starts its own connection attempt, each carrying
        // its own runnable.
        if (isServiceConnected) {
            runnable.run()
        } else {
            startServiceConnection(runnable)
        }
    }

    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        myBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Timber.e("Setup finished")
                // The runnable runs only on an OK setup; on any other code the queued work is
                // dropped.
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    isServiceConnected = true
                    executeOnSuccess?.run()
                }
                // Runs for every setup result, so the result is always logged and may notify the
                // listener or trigger a reconnect.
                logErrorType(billingResult)
            }

            override fun onBillingServiceDisconnected() {
                // Only clears the flag; reconnection happens lazily on the next request.
                isServiceConnected = false
            }
        })
    }

    private fun querySkuDetails() {
        // One map is shared by the subscription and in-app queries, so both sets of details
        // collect in it.
        val skuResultMap: MutableMap<String, SkuDetails> = HashMap()
        val skuList = BillingConstants.getSkuList(BillingClient.SkuType.SUBS)
        val builder = SkuDetailsParams.newBuilder()
        builder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        // The in-app query starts only from the subscription callback, and runs whether or not the
        // subscription query succeeded.
        querySkuDetailsAsync(skuResultMap, builder, BillingClient.SkuType.SUBS, Runnable {
            val skuListInApp = BillingConstants.getSkuList(BillingClient.SkuType.INAPP)
            val builder = SkuDetailsParams.newBuilder()
            builder.setSkusList(skuListInApp).setType(BillingClient.SkuType.INAPP)
            querySkuDetailsAsync(skuResultMap, builder, BillingClient.SkuType.INAPP, null)
        })
    }

    private fun querySkuDetailsAsync(
        skuResultMap: MutableMap<String, SkuDetails>,
        params: SkuDetailsParams.Builder,
        billingType: String,
        executeWhenFinished: Runnable?
    ) {
        executeServiceRequest(Runnable {
            myBillingClient!!.querySkuDetailsAsync(
                params.build()
            ) { billingResult, skuDetailsList ->
                if (billingResult.responseCode != BillingResponseCode.OK) {
                    Timber.e("Unsuccessful query for type: " + billingType + ". Error code: " + billingResult.responseCode)
                } else if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                    for (details in skuDetailsList) {
                        // Keyed by SKU, so a later entry with the same SKU replaces the earlier
                        // one.
                        skuResultMap[details.sku] = details
                    }
                }
                // With a follow-up step, control passes to it; only the last query logs whether
                // any details were collected.
                if (executeWhenFinished != null) {
                    executeWhenFinished.run()
                } else if (skuResultMap.isEmpty()) {
                    Timber.e("sku error: %s", context.getString(R.string.err_no_sku))
                } else {
                    Timber.e("storing sku list locally")
                }
            }
        })
    }

    fun initiatePurchaseFlow(activity: Activity, skuDetails: SkuDetails) {
        // The flow launches only when subscriptions are supported, even for an in-app SKU;
        // otherwise the listener has already been notified and nothing launches.
        if (areSubscriptionsSupported()) {
            val runnable = Runnable {
                Timber.e("Launching in-app purchase flow.")
                val purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                myBillingClient!!.launchBillingFlow(activity, purchaseParams)
            }
            executeServiceRequest(runnable)
        }
    }

    private fun areSubscriptionsSupported(): Boolean {
        if (myBillingClient == null) {
            Timber.e("Billing client was null and quitting")
            return false
        }
        val billingResult = myBillingClient!!.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (billingResult.responseCode != BillingResponseCode.OK) {
            Timber.e("areSubscriptionsSupported() got an error response: " + billingResult.responseCode)
            // Every failed check notifies the listener, including the checks made while querying
            // purchases and starting a purchase flow.
            billingUpdatesListener.onBillingError(context.getString(R.string.err_subscription_not_supported))
        }
        return billingResult.responseCode == BillingResponseCode.OK
    }

    fun destroy() {
        Timber.e("Destroying the manager.")
        if (myBillingClient != null) {
            // The connection is ended and the client cleared only when it is ready; a client that
            // is not ready is kept.
            if (myBillingClient!!.isReady) {
                myBillingClient!!.endConnection()
                myBillingClient = null
            }
        }
    }
}
