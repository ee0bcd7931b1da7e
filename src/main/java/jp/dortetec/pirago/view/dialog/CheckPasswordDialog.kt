/*
 * Asks the user to re-enter the app passcode and reports a match, a mismatch or a cancel to a
 * CheckPasswordListener. The save button stays disabled and half transparent until the typed text
 * passes isValidatePasscode. A tap on save compares the text with UserManager.setting.passcode
 * before closing, and every dismissal clears the field through onDismiss.
 */
package jp.dortetec.pirago.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseNormalDialog
import jp.dortetec.pirago.commons.extensions.isValidatePasscode
import jp.dortetec.pirago.commons.listener.CheckPasswordListener
import jp.dortetec.pirago.commons.manager.UserManager

class CheckPasswordDialog : BaseNormalDialog() {

    companion object {
        @JvmStatic
        val TAG = "CheckPasswordDialog"

        fun newInstance(): CheckPasswordDialog {
            val dialog = CheckPasswordDialog()
            val bdl = Bundle()
            dialog.arguments = bdl
            return dialog
        }
    }

    /**
     * This listener is optional: when it is null, each button still dismisses but reports nothing.
     */
    var listener : CheckPasswordListener? = null

    override fun handleArgument(arguments: Bundle?) {
    }

    override fun initView() {
        toggleButton(false)
        view.findViewById<EditText>(R.id.edtPasscode).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Runs on every edit, so the save button's state follows the current text.
                toggleButton(p0.toString().isValidatePasscode())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
            listener?.onCancelPressed()
        }

        view.findViewById<Button>(R.id.btnSave).setOnClickListener {
            // Uses exact string equality with the stored passcode. Either result is reported, and
            // the dialog closes in both cases.
            if (view.findViewById<EditText>(R.id.edtPasscode).text.toString() == UserManager.setting.passcode){
                listener?.onCheckPasswordSuccess()
            }
            else {
                listener?.onPasswordNotMatch()
            }
            dismiss()
        }
    }

    override fun initData() {
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_check_passcode
    }

    /**
     * Keeps the enabled state and the opacity together: 1 when enabled, 0.5 when disabled.
     */
    private fun toggleButton(isEnable: Boolean) {
        view.findViewById<Button>(R.id.btnSave).isEnabled = isEnable
        view.findViewById<Button>(R.id.btnSave).alpha = if (isEnable) 1f else 0.5f
    }

    override fun onDismiss(dialog: DialogInterface) {

        super.onDismiss(dialog)

        // Clearing after super.onDismiss leaves the field empty for the next showing, and it also
        // runs the watcher on the empty text.
        view.findViewById<EditText>(R.id.edtPasscode).text?.clear()
    }

}
