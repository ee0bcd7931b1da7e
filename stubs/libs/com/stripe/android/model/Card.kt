/*
 * Stand-in for Stripe's Android SDK (com.stripe:stripe-android), not served here: a card as entered.
 */
package com.stripe.android.model

class Card(val number: String, val expMonth: Int, val expYear: Int, val cvc: String?)
