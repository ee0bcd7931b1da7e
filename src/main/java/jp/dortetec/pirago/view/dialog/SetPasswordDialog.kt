/*
 * Dialog where the user types a passcode twice. Save stays disabled until both fields pass
 * isValidatePasscode. Tapping Save compares the fields and reports either a mismatch or the
 * trimmed passcode to the listener. Each field's text watcher rechecks both fields through
 * toggleButton. onDismiss clears both fields, so the next showing starts empty with Save disabled
 * again.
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
import jp.dortetec.pirago.commons.listener.SavePasswordListener

class SetPasswordDialog : BaseNormalDialog() {
    var listener: SavePasswordListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_password
    }

    override fun handleArgument(arguments: Bundle?) {

    }

    override fun initView() {
        // Both fields start empty, so Save begins disabled until the watchers see valid input.
        toggleButton(false)
        requireView().findViewById<EditText>(R.id.edtPassword)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Both fields are checked because an edit in either one can change the result. The
                // watcher on the other field mirrors this check.
                override fun afterTextChanged(password: Editable?) {
                    toggleButton(
                        password.toString().isValidatePasscode() &&
                            requireView().findViewById<EditText>(R.id.edtReEnterPassword).text.toString().isValidatePasscode()
                    )
                }
            })

        requireView().findViewById<EditText>(R.id.edtReEnterPassword)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(reEnterPass: Editable?) {
                    toggleButton(
                        reEnterPass.toString().isValidatePasscode() &&
                            requireView().findViewById<EditText>(R.id.edtPassword).text.toString().isValidatePasscode()
                    )
                }
            })

        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener {
            val password = requireView().findViewById<EditText>(R.id.edtPassword)
            val reEnterPass = requireView().findViewById<EditText>(R.id.edtReEnterPassword)
            // The comparison uses the raw text, so "1234 " and "1234" count as a mismatch. Only
            // the value sent on a match is trimmed.
            if (password.text.toString() != reEnterPass.text.toString()) {
                listener?.onPasswordNotMatch()
            } else {
                listener?.onClickListener(reEnterPass.text.toString().trim())
            }

            // The dialog closes in both branches, so a mismatch also closes it, and the fields are
            // then emptied by onDismiss.
            dismiss()
        }
    }

    /**
     * A disabled Save is drawn at half opacity; an enabled one is fully opaque.
     */
    private fun toggleButton(isEnable: Boolean) {
        requireView().findViewById<Button>(R.id.btnSave).isEnabled = isEnable
        requireView().findViewById<Button>(R.id.btnSave).alpha = if (isEnable) 1.0f else 0.5f
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clearing the text fires both watchers, which disable Save again.
        requireView().findViewById<EditText>(R.id.edtPassword).text?.clear()
        requireView().findViewById<EditText>(R.id.edtReEnterPassword).text?.clear()
    }

    override fun initData() {
    }

    companion object {
        @JvmStatic
        val TAG = "PasswordDialog"

        /**
         * The bundle is empty because handleArgument ignores its arguments.
         */
        fun newInstance(): SetPasswordDialog {
            val args = Bundle()
            val fragment = SetPasswordDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
