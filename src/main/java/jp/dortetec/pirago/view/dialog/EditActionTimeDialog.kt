/*
 * Lets the user edit one action's time, prefilled from the string given to newInstance, and
 * returns the trimmed text to an EditActionTimeListener when OK is tapped. A watcher on the time
 * field drives the OK button's state. The close icon dismisses without notifying the listener.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseNormalDialog
import jp.dortetec.pirago.commons.extensions.setEnable
import jp.dortetec.pirago.commons.listener.EditActionTimeListener

class EditActionTimeDialog : BaseNormalDialog() {

    companion object {
        @JvmStatic
        val TAG = "EditActionTimeDialog"

        @JvmStatic
        val DATA_TIME = "DATA_TIME"

        fun newInstance(data: String): EditActionTimeDialog {
            val dialog = EditActionTimeDialog()
            val bdl = Bundle()
            bdl.putString(DATA_TIME, data)
            dialog.arguments = bdl
            return dialog
        }
    }

    /**
     * Stays empty when the arguments hold no DATA_TIME string.
     */
    private var dataTime = ""
    /**
     * Must be set before OK is tapped, or accessing it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: EditActionTimeListener

    override fun handleArgument(arguments: Bundle?) {
        dataTime = arguments?.getString(DATA_TIME) ?: dataTime
    }

    override fun initView() {
        view.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        // The text is set before the watcher is attached, so the prefill does not trigger it, and
        // OK keeps its layout state until the first edit.
        view.findViewById<EditText>(R.id.edtEditTime).setText(dataTime)

        view.findViewById<EditText>(R.id.edtEditTime).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                view.findViewById<Button>(R.id.btnOk).setEnable(!p0.toString().isBlank() && p0.toString().toFloat() > 0)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        view.findViewById<Button>(R.id.btnOk).setOnClickListener {
            // The result is passed as trimmed text, not as a parsed number.
            listener.onClickEditListener(view.findViewById<EditText>(R.id.edtEditTime).text.toString().trim())
            dismiss()
        }
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
       return R.layout.dialog_edit_action_time
    }

}
