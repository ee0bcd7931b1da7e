/*
 * Stand-in for Stripe's Android SDK (com.stripe:stripe-android), not served here, and for Stripe's payment
 * network, which no one can reach from here: confirming a payment intent with a card answers as a bank
 * that declines it. Only a test may set `paid`, to see the app's path after a payment.
 */
package com.stripe.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentIntent

class Stripe(context: Context) {

    companion object {
        /** Set by tests only: the card is then charged. */
        @JvmStatic
        var paid = false

        /** The ids of the payment intents this network charged. */
        private val succeeded = mutableSetOf<String>()

        @JvmStatic
        fun hasSucceeded(intentId: String?): Boolean = synchronized(succeeded) { intentId in succeeded }
    }

    /**
     * The intent's id is the client secret's part before "_secret_"; the answer comes on the main
     * thread.
     */
    fun confirmPayment(params: ConfirmPaymentIntentParams, callback: ApiResultCallback<PaymentIntentResult>) {
        val id = params.clientSecret.substringBefore("_secret_")
        Handler(Looper.getMainLooper()).post {
            if (!params.clientSecret.contains("_secret_")) {
                callback.onError(IllegalArgumentException("Invalid client secret"))
            } else {
                if (paid) synchronized(succeeded) { succeeded.add(id) }
                callback.onSuccess(PaymentIntentResult(PaymentIntent(id, if (paid) PaymentIntent.Status.Succeeded else PaymentIntent.Status.RequiresPaymentMethod)))
            }
        }
    }
}

interface ApiResultCallback<R> {
    fun onSuccess(result: R)
    fun onError(e: Exception)
}

class PaymentIntentResult(val intent: PaymentIntent)
