/*
 * A sheet dialog with edit and delete actions. Each action reports a numeric code to an
 * ActionOpenMenuListener and then closes the sheet. The click handlers are attached in initData,
 * not initView.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseSheetDialog
import jp.dortetec.pirago.commons.listener.ActionOpenMenuListener
import kotlinx.android.synthetic.main.dialog_open_menu.*

class OpenMenuDialog : BaseSheetDialog() {

    var listener: ActionOpenMenuListener? = null

    companion object {
        @JvmStatic
        val TAG = "OpenMenuDialog"
        fun newInstance(): OpenMenuDialog {
            val dialogFragment = OpenMenuDialog()
            dialogFragment.arguments = Bundle()
            return dialogFragment
        }
    }

    override fun handleArgument() {
    }

    override fun initView() {
    }

    override fun initData() {
        // Edit reports 0 and delete reports 1. The safe calls skip a view that is absent, and when
        // no listener is set a tap only closes the sheet.
        tvEdit?.setOnClickListener {
            listener?.onClickListener(0)
            dismiss()
        }
        tvDelete?.setOnClickListener {
            listener?.onClickListener(1)
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_open_menu
    }
}
