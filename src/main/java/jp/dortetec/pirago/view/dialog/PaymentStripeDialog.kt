/*
 * Bottom-sheet dialog that collects card details in a Stripe multiline card widget and passes the
 * widget's payment-method parameters to payStripeListener. Pay first requires the CVC to parse as
 * an integer, then builds the parameters, notifies the listener and closes. Cancel only closes.
 * The listener is read at click time and called null-safely, so it can be set any time before a
 * tap.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.stripe.android.view.CardMultilineWidget
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseSheetDialog
import jp.dortetec.pirago.commons.listener.PayStripeListener

class PaymentStripeDialog : BaseSheetDialog() {
    var payStripeListener: PayStripeListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_payment_stripe
    }

    override fun handleArgument() {

    }

    override fun initView() {
        requireView().findViewById<Button>(R.id.btnPay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val cvc = requireView().findViewById<CardMultilineWidget>(R.id.cardInputWidget).card?.cvc
                // A CVC such as "123" passes. A missing card, an empty CVC or any non-digit text
                // goes to onErrorValidation, and the dialog stays open.
                if (cvc?.toIntOrNull() != null) {
                    // If the widget yields no parameters, nothing is reported and the dialog stays
                    // open, even though the CVC passed.
                    requireView().findViewById<CardMultilineWidget>(R.id.cardInputWidget).paymentMethodCreateParams?.let {
                        payStripeListener?.onClickPayListener(it)
                        dismiss()
                    }

                } else {
                    payStripeListener?.onErrorValidation(resources.getString(R.string.error_cvc))
                }

            }
        })

        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    override fun initData() {
    }

    companion object {
        @JvmStatic
        val TAG = "PaymentStripeDialog"

        /**
         * The arguments bundle is empty because handleArgument reads nothing.
         */
        fun newInstance(): PaymentStripeDialog {
            val dialog = PaymentStripeDialog()
            val bundle = Bundle()
            dialog.arguments = bundle
            return dialog
        }
    }
}
