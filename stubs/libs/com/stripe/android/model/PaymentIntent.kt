/*
 * Stand-in for Stripe's Android SDK (com.stripe:stripe-android), not served here: a payment intent and the
 * params that confirm one with a card.
 */
package com.stripe.android.model

class PaymentIntent(val id: String, val status: Status) {
    enum class Status { Succeeded, RequiresPaymentMethod }
}

class ConfirmPaymentIntentParams private constructor(val paymentMethodCreateParams: PaymentMethodCreateParams, val clientSecret: String) {
    companion object {
        @JvmStatic
        fun createWithPaymentMethodCreateParams(paymentMethodCreateParams: PaymentMethodCreateParams, clientSecret: String) =
            ConfirmPaymentIntentParams(paymentMethodCreateParams, clientSecret)
    }
}
