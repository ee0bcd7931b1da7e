/*
 * Sells premium plans. The plan list comes from the server, and Google Play prices for the same
 * SKUs are requested through PurchaseHelper. A tapped plan is remembered, then the user picks
 * Google Play or card. Play runs its billing flow and answers in onPurchasesUpdated. Card payment
 * first fetches a Stripe client secret from the server, then confirms the payment intent with the
 * card. Either successful path ends in presenter.setPremium, whose success alerts the user and, in
 * flow 1, leaves the screen.
 */
package jp.dortetec.pirago.view.premium

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.gson.Gson
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.PaymentMethodCreateParams
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.SkuModel
import jp.dortetec.pirago.commons.api.request.SecretStripeRequest
import jp.dortetec.pirago.commons.api.request.SetPremiumRequest
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemClick
import jp.dortetec.pirago.commons.listener.PayMethodListener
import jp.dortetec.pirago.commons.listener.PayStripeListener
import jp.dortetec.pirago.commons.listener.PurchaseHelperListener
import jp.dortetec.pirago.commons.utils.PurchaseHelper
import jp.dortetec.pirago.view.dialog.PaymentMethodDialog
import jp.dortetec.pirago.view.dialog.PaymentStripeDialog
import jp.dortetec.pirago.view.premium.adapter.PremiumAdapter

/**
 * The premium plans with their prices; a chosen plan is paid through Google Play or by card
 * (Stripe), then the server makes the user premium.
 */
class UpgradePremiumFragment : BaseFragment(), UpgradePremiumContract.View, OnRecyclerViewItemClick<SkuModel>,
    PurchaseHelperListener, PayMethodListener, PayStripeListener {

    companion object {
        @JvmStatic
        val TAG = "UpgradePremiumFragment"
        private const val KEY_FLOW = "KEY_FLOW"

        /**
         * keyFlow 1: opened from another screen, which it returns to once the user is premium.
         */
        fun newInstance(keyFlow: Int): UpgradePremiumFragment {
            val fragment = UpgradePremiumFragment()
            fragment.arguments = Bundle().apply { putInt(KEY_FLOW, keyFlow) }
            return fragment
        }
    }

    private val presenter = UpgradePremiumPresenter()
    private lateinit var rvPremium: RecyclerView
    private lateinit var adapter: PremiumAdapter
    private var purchaseHelper: PurchaseHelper? = null
    private var keyFlow = 0
    /**
     * Filled by onSkuQueryResponse and empty until Google Play answers, so a Play purchase tried
     * before then fails with err_no_sku.
     */
    private var skuDetails: List<SkuDetails> = emptyList()
    /**
     * Set by a plan tap and read by both payment paths; a payment path reached with no plan does
     * nothing.
     */
    private var selectedPlan: SkuModel? = null
    /**
     * Holds the card from the Stripe dialog until the server's secret arrives in
     * getSecretStripeSuccess.
     */
    private var cardParams: PaymentMethodCreateParams? = null

    override fun getLayoutId(): Int = R.layout.fragment_upgrade_premium
    override fun getTitleResId(): Int = R.string.str_become_member
    override fun showAdMob(): Boolean = false

    override fun handleArguments(arguments: Bundle?) {
        // getInt gives 0 when the key is missing, so only an explicit 1 pops back after upgrading.
        keyFlow = arguments?.getInt(KEY_FLOW) ?: keyFlow
    }

    override fun setUpView() {
        super.setUpView()
        rvPremium = rootView!!.findViewById(R.id.rvPremium)
    }

    override fun initView() {
        rvPremium.layoutManager = LinearLayoutManager(mainActivity!!)
    }

    override fun initData() {
        adapter = PremiumAdapter(mainActivity!!)
        adapter.onRecyclerViewItemClick = this
        rvPremium.adapter = adapter
        purchaseHelper = PurchaseHelper(mainActivity!!, this)
        presenter.getListBilling()
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun onDestroy() {
        // The billing connection is closed before the fragment goes.
        purchaseHelper?.endConnection()
        super.onDestroy()
    }

    override fun getListSkuDetail(data: List<SkuModel>) {
        adapter.refreshData()
        adapter.loadInitialDataSet(data)
        // Asks for subscription details of every listed SKU; the answer comes to
        // onSkuQueryResponse.
        purchaseHelper?.getSkuDetails(data.map { it.sku }, BillingClient.SkuType.SUBS)
    }

    override fun onItemClick(view: View, item: SkuModel?) {
        selectedPlan = item ?: return
        val dialog = PaymentMethodDialog.newInstance()
        dialog.payMethodListener = this
        dialog.show(mainActivity!!.supportFragmentManager, PaymentMethodDialog.TAG)
    }

    /**
     * "google" buys the plan in Google Play, "stripe" asks for a card.
     */
    override fun onClickListener(type: String) {
        val plan = selectedPlan ?: return
        if (type == "google") {
            val details = skuDetails.firstOrNull { it.sku == plan.sku }
            if (details == null) {
                onError(resources.getString(R.string.err_no_sku))
            } else {
                purchaseHelper?.launchBillingFlow(details)
            }
        } else {
            // Any type other than "google" opens the card dialog.
            val dialog = PaymentStripeDialog.newInstance()
            dialog.payStripeListener = this
            dialog.show(mainActivity!!.supportFragmentManager, PaymentStripeDialog.TAG)
        }
    }

    /**
     * The card pays the plan's price in the user's region, in the currency's smallest unit.
     */
    override fun onClickPayListener(params: PaymentMethodCreateParams) {
        val plan = selectedPlan ?: return
        cardParams = params
        val price = plan.pricesShow
        // priceMicros counts millionths of the currency unit; text that is not a number gives 0.
        val units = (price.priceMicros.toLongOrNull() ?: 0L) / 1_000_000.0
        presenter.getSecretStripe(SecretStripeRequest().apply {
            // JPY and VND have no minor unit, so the whole amount is sent; other currencies are
            // sent in hundredths. For example, 1200000000 micros in JPY gives 1200, and 4990000
            // micros in USD gives 4.99, which rounds to 499.
            amount = if (price.currency in listOf("JPY", "VND")) units.toInt() else Math.round(units * 100).toInt()
            currency = price.currency
            description = plan.sku
        })
    }

    override fun onErrorValidation(error: String) {
        onError(error)
    }

    override fun getSecretStripeSuccess(secret: String?) {
        val params = cardParams
        // A blank secret or a missing card stops here, with the progress closed and no message.
        if (secret.isNullOrBlank() || params == null) {
            hideProgress()
            return
        }
        Stripe(mainActivity!!).confirmPayment(
            ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(params, secret),
            object : ApiResultCallback<PaymentIntentResult> {
                override fun onSuccess(result: PaymentIntentResult) {
                    // Only a Succeeded intent makes the user premium, with the intent id as proof;
                    // any other status shows the declined message.
                    if (result.intent.status == PaymentIntent.Status.Succeeded) {
                        presenter.setPremium(SetPremiumRequest().apply {
                            content = result.intent.id
                            type = "stripe"
                        })
                    } else {
                        hideProgress()
                        onError(resources.getString(R.string.str_payment_declined))
                    }
                }

                override fun onError(e: Exception) {
                    hideProgress()
                    // Qualified with the fragment, since inside this callback a plain onError
                    // would call the callback's own onError.
                    this@UpgradePremiumFragment.onError(e.message)
                }
            })
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        // Only the first purchase in the PURCHASED state is sent. A flow that does not return OK,
        // or whose purchases are all pending, shows the not-completed message.
        val purchase = purchases?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (responseCode == BillingClient.BillingResponseCode.OK && purchase != null) {
            presenter.setPremium(SetPremiumRequest().apply {
                // The server receives the sku and the purchase token as a JSON object in content.
                content = Gson().toJson(mapOf("sku" to purchase.sku, "purchase_token" to purchase.purchaseToken))
                type = "google"
            })
        } else {
            onError(resources.getString(R.string.str_payment_not_completed))
        }
    }

    override fun onSkuQueryResponse(skuDetails: List<SkuDetails>) {
        this.skuDetails = skuDetails
    }

    override fun onPurchaseHistoryResponse(purchasedItems: List<Purchase>) {
    }

    override fun onServiceConnected(resultCode: Int) {
    }

    override fun setPremiumSuccess() {
        mainActivity?.alert(resources.getString(R.string.str_premium_success))
        // Only flow 1 goes back to the screen that opened this one; otherwise the user stays here.
        if (keyFlow == 1) {
            mainActivity?.popBackStack()
        }
    }

    override fun showProgress(type: Int?) {
        mainActivity?.showProgress(type)
    }

    override fun hideProgress() {
        mainActivity?.hideProgress()
    }

    override fun onError(message: String?) {
        mainActivity?.alert(message)
    }

    override fun onException(error: Exception) {
    }

    override fun showEmpty() {
    }
}
