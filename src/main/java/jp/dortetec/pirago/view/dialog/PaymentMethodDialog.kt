/*
 * A sheet dialog for picking a payment method. It passes "google" or "stripe" to a
 * PayMethodListener and then closes. Nothing is read from the arguments bundle.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseSheetDialog
import jp.dortetec.pirago.commons.listener.PayMethodListener
import kotlinx.android.synthetic.main.dialog_payment_method.*

class PaymentMethodDialog : BaseSheetDialog() {

    var payMethodListener: PayMethodListener? = null

    companion object {
        @JvmStatic
        val TAG = "PaymentMethodDialog"
        fun newInstance(): PaymentMethodDialog {
            val dialogFragment = PaymentMethodDialog()
            dialogFragment.arguments = Bundle()
            return dialogFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_payment_method
    }

    override fun handleArgument() {

    }

    override fun initView() {
        // The listener receives the plain strings "google" and "stripe", so the receiving code
        // must match these exact values. When no listener is set, a tap only dismisses the sheet.
        btnGoogle.setOnClickListener {
            payMethodListener?.onClickListener("google")
            dismiss()
        }
        btnStripe.setOnClickListener {
            payMethodListener?.onClickListener("stripe")
            dismiss()
        }
    }

    override fun initData() {

    }
}
