/*
 * Callbacks that pass Stripe payment-method parameters, or report a validation error message.
 */
package jp.dortetec.pirago.commons.listener

import com.stripe.android.model.PaymentMethodCreateParams

interface PayStripeListener {
    fun onClickPayListener(params: PaymentMethodCreateParams)
    fun onErrorValidation(error: String)
}
