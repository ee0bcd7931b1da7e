/*
 * Stand-in for Stripe's Android SDK (com.stripe:stripe-android), which is not served here: the card
 * details of a payment method, as the card widget gives them.
 */
package com.stripe.android.model

class PaymentMethodCreateParams(val number: String, val expiryMonth: Int, val expiryYear: Int, val cvc: String)
