/*
 * Stand-in for Stripe's Android SDK (com.stripe:stripe-android), not served here: the card entry widget,
 * with fields for the number, the expiry (MM/YY) and the security code (CVC).
 */
package com.stripe.android.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.stripe.android.model.Card
import com.stripe.android.model.PaymentMethodCreateParams

class CardMultilineWidget(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val numberField = field("Card number", InputType.TYPE_CLASS_NUMBER)
    val expiryField = field("MM/YY", InputType.TYPE_CLASS_DATETIME)
    val cvcField = field("CVC", InputType.TYPE_CLASS_NUMBER)

    init {
        orientation = VERTICAL
    }

    private fun field(hint: String, type: Int) = EditText(context).also {
        it.hint = hint
        it.inputType = type
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** What is typed, once the number and a MM/YY expiry are there; the CVC as typed. */
    val card: Card?
        get() {
            val number = numberField.text.toString().filter { it.isDigit() }
            val expiry = Regex("""(\d{1,2})/(\d{2})""").matchEntire(expiryField.text.toString().trim()) ?: return null
            if (number.length < 12) return null
            return Card(number, expiry.groupValues[1].toInt(), 2000 + expiry.groupValues[2].toInt(), cvcField.text.toString())
        }

    /** The card as a payment method, when it is complete and its month is a month. */
    val paymentMethodCreateParams: PaymentMethodCreateParams?
        get() = card?.takeIf { it.expMonth in 1..12 }?.let { PaymentMethodCreateParams(it.number, it.expMonth, it.expYear, it.cvc ?: "") }
}
