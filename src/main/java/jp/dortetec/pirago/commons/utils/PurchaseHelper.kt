/*
 * Wraps the Play Billing client for one screen. It connects on construction, then runs SKU
 * queries, purchase lookups, consumption and the purchase flow once the service is connected, and
 * passes results to a PurchaseHelperListener. Every request goes through executeServiceRequest,
 * which either runs it at once or reconnects first and runs it as the setup callback. The shared
 * flag mIsServiceConnected decides which path a request takes; setup success sets it and a
 * disconnect clears it. Results of the purchase flow arrive separately, through the listener given
 * to the client builder.
 */
package jp.dortetec.pirago.commons.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import jp.dortetec.pirago.commons.listener.PurchaseHelperListener
import timber.log.Timber

/**
 * The context must be an Activity if launchBillingFlow is used, since that method casts it.
 */
class PurchaseHelper(context: Context, private var purchaseHelperListener: PurchaseHelperListener?) {

    private var context: Context? = context

    /**
     * purchaseUpdatedListener has only a getter and no backing field, so it can be read here even
     * though it is declared further down.
     */
    private var mBillingClient: BillingClient? = BillingClient.newBuilder(context).enablePendingPurchases().setListener(purchaseUpdatedListener).build()

    /**
     * Read by executeServiceRequest to choose between running a request now and reconnecting
     * first.
     */
    private var mIsServiceConnected = false

    /**
     * Only the OK code is ever assigned here, so onServiceConnected always receives OK.
     */
    private var billingSetupResponseCode: Int = 0

    init {
        // The first successful setup notifies the listener through serviceConnectionRequest. Later
        // reconnects run the pending request instead, so they don't notify.
        startConnection(serviceConnectionRequest)
    }

    private fun startConnection(onSuccessRequest: Runnable?) {
        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                // Clearing the flag makes the next request reconnect before it runs.
                mIsServiceConnected = false
                Timber.e("onBillingServiceDisconnected: ")
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Timber.d("onBillingSetupFinished: $billingResult")
                // On any other setup result the callback is dropped and the flag keeps its earlier
                // value.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true
                    billingSetupResponseCode = billingResult.responseCode
                    onSuccessRequest?.run()
                }
            }
        })
    }

    fun isServiceConnected() : Boolean {
        return mIsServiceConnected
    }

    fun endConnection(){
        // A client that is not ready is kept as it is. After nulling, the request methods can't be
        // used, because they dereference the client with !!.
        if (mBillingClient != null && mBillingClient!!.isReady) {
            mBillingClient!!.endConnection()
            mBillingClient = null
        }
    }

    private val serviceConnectionRequest: Runnable
        /**
         * A new Runnable is built on each read, and the getter form lets init use it before the
         * declaration.
         */
        private get() = Runnable {
                if(purchaseHelperListener != null){
                    purchaseHelperListener!!.onServiceConnected(billingSetupResponseCode)
                }
            }

    private fun isSubscriptionSupported(): Boolean {
        val billingResult =
            mBillingClient!!.isFeatureSupported(BillingClient.SkuType.SUBS)
        var succeeded = false
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> succeeded = true
            else -> Timber.w("isSubscriptionSupported() got an error response: $billingResult")
        }
        return succeeded
    }

    private fun isInAppSupported(): Boolean {
        val billingResult = mBillingClient!!.isFeatureSupported(BillingClient.SkuType.INAPP)

        var succeeded = false
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> succeeded = true
            else -> Timber.w("isInAppSupported() got an error response: $billingResult")
        }
        return succeeded
    }

    fun getPurchasedItems(skuType: String?) {
        executeServiceRequest(Runnable {
            // skuType must be non-null. The purchases list from the result is forwarded as is and
            // may be null.
            val result = mBillingClient!!.queryPurchases(skuType!!)
            purchaseHelperListener?.onPurchaseHistoryResponse(result.purchasesList)
        })
    }

    fun getSkuDetails(skuList: List<String?>?, skuType: String) {
        executeServiceRequest(Runnable {
            val params = SkuDetailsParams.newBuilder().setSkusList(skuList!!).setType(skuType).build()
            mBillingClient!!.querySkuDetailsAsync(params,
                    object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(responseCode: BillingResult,
                                                          skuDetailsList: List<SkuDetails>?) {
                            Timber.d("getSkuDetails: $responseCode")
                            // The listener hears only about a successful query with a list;
                            // failures are only logged.
                            if (responseCode.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                if(purchaseHelperListener != null){
                                    purchaseHelperListener!!.onSkuQueryResponse(skuDetailsList)
                                }
                            }
                        }
                    })
        })
    }

    /**
     * Consumes the purchase by its token; the outcome is logged and not reported to the listener.
     */
    fun handleConsumablePurchasesAsync(purchase: Purchase) {
        // Generating Consume Response listener
        val onConsumeListener =
            ConsumeResponseListener { billingResult, purchaseToken ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Timber.e("onConsumeResponse, Purchase Token: %s", purchaseToken)
                } else {
                    Timber.e("onConsumeResponse: %s", billingResult.debugMessage)
                }
            }

        val consumeRequest = Runnable {

            // Consume the purchase async
            val consumeToken = purchase.purchaseToken

            val consumeParams =  ConsumeParams.newBuilder().setPurchaseToken(consumeToken).build()

            // Creating the API call
            mBillingClient!!.consumeAsync(consumeParams,onConsumeListener)

        }

        executeServiceRequest(consumeRequest)
    }

    fun launchBillingFlow(skuDetails: SkuDetails){
        executeServiceRequest(Runnable {
                val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                // The cast throws if the helper was built with a non-Activity context.
                mBillingClient!!.launchBillingFlow((context as Activity?)!!, billingFlowParams)

        })
    }


    fun gotoManageSubscription() {
        val packageName = context!!.packageName
        Timber.d("gotoManageSubscription: $packageName")
        // Opens the store's subscription page for this app's package through ACTION_VIEW.
        context?.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions?package=$packageName")
            )
        )
    }

    private val purchaseUpdatedListener: PurchasesUpdatedListener
        private get() = PurchasesUpdatedListener { responseCode, purchases ->
            if(purchaseHelperListener != null){
                // Forwards the integer response code, and the purchases list, which may be null.
                purchaseHelperListener!!.onPurchasesUpdated(responseCode.responseCode, purchases)
            }
        }

    private fun executeServiceRequest(runnable: Runnable) {
        if (mIsServiceConnected) {
            runnable.run()
        } else {
            // If billing service was disconnected, we try to reconnect.
            startConnection(runnable)
        }
    }
}
