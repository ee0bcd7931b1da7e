/*
 * Runs one screen for two flows, chosen by the PasswordType stored in the arguments: changing a
 * password (current, new and re-entered fields) or requesting recovery by email. handleArguments
 * sets pwdType before initView binds the views, and setupViewByType then shows one section, adds
 * its text watchers and labels the button. The watchers and the save click run the same checks,
 * which set warnings and field backgrounds and write the shared flags isValidatePassword and
 * isValidateEmail. The click reads those flags before calling the presenter. The contract
 * callbacks changePwdSuccess, sentEmailSuccess and onError handle the outcome.
 */
package jp.dortetec.pirago.view.password

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.isEmptyText
import jp.dortetec.pirago.commons.extensions.toast

class PasswordFragment : BaseFragment(), PasswordContract.View {

    companion object {
        @JvmStatic
        val TAG = "PasswordFragment"
        /**
         * Bundle key written by newInstance and read by handleArguments.
         */
        private const val KEY_TYPE = "KEY_TYPE"
        /**
         * The type travels in the arguments, so a recreated screen keeps it. handleArguments reads
         * it before initView, where setupViewByType chooses the section, watchers and button label.
         */
        fun newInstance(type: PasswordType): PasswordFragment {
            val fragment = PasswordFragment()
            fragment.arguments = Bundle().apply { putSerializable(KEY_TYPE, type) }
            return fragment
        }
    }

    /**
     * Gets this fragment as its view in initializePresenter.
     */
    private var presenter: PasswordPresenter = PasswordPresenter()

    private lateinit var btnSave: Button
    private lateinit var llChangePwd: LinearLayout
    private lateinit var llForgotPwd: LinearLayout
    private lateinit var edtOldPassword: EditText
    internal lateinit var edtReEnterPassword: EditText
    private lateinit var edtNewPassword: EditText
    internal lateinit var tvWarningConfirmNewPass: TextView
    private lateinit var tvWarningOldPass: TextView
    private lateinit var tvWarningNewPass: TextView
    private lateinit var edtEmail: EditText
    private lateinit var tvWarningEmail: TextView
    /**
     * Kept when the arguments are missing, lack the key or hold a value that is not a
     * PasswordType.
     */
    private var pwdType: PasswordType = PasswordType.CHANGE_PASSWORD
    /**
     * Shared by all three password fields, so it holds only the result of the most recent
     * checkValidatePwd or checkConfirmPwd call, not the state of every field.
     */
    private var isValidatePassword = false
    /**
     * Written only by checkValidateEmail.
     */
    private var isValidateEmail = false

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        (arguments?.getSerializable(KEY_TYPE) as? PasswordType)?.let { pwdType = it }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_forgot_password
    }

    override fun initView() {
        // rootView must already be inflated here, or the !! throws; setupViewByType runs last
        // because it uses the views bound above.
        llChangePwd = rootView!!.findViewById(R.id.llChangePwd)
        edtOldPassword = rootView!!.findViewById(R.id.edtOldPassword)
        tvWarningOldPass = rootView!!.findViewById(R.id.tvWarningOldPass)
        edtNewPassword = rootView!!.findViewById(R.id.edtNewPassword)
        tvWarningNewPass = rootView!!.findViewById(R.id.tvWarningNewPass)
        edtEmail = rootView!!.findViewById(R.id.edtEmail)
        tvWarningEmail = rootView!!.findViewById(R.id.tvWarningEmail)
        btnSave = rootView!!.findViewById(R.id.btnSave)
        llForgotPwd = rootView!!.findViewById(R.id.llForgotPwd)
        edtReEnterPassword = rootView!!.findViewById(R.id.edtReEnterPassword)
        tvWarningConfirmNewPass = rootView!!.findViewById(R.id.tvWarningConfirmNewPass)
        setupViewByType()
    }

    override fun initData() {
        btnSave.setOnClickListener {
            when (pwdType) {
                PasswordType.CHANGE_PASSWORD -> {
                    // When any field is empty, all three are checked only to show their warnings,
                    // and nothing is sent.
                    if (edtOldPassword.isEmptyText() || edtNewPassword.isEmptyText() || edtReEnterPassword.isEmptyText()) {
                        checkValidatePwd(edtOldPassword)
                        checkValidatePwd(edtNewPassword)
                        checkValidatePwd(edtReEnterPassword)
                    } else {
                        // Each call overwrites isValidatePassword, so the current password's result
                        // is kept before the other two are checked.
                        checkValidatePwd(edtOldPassword)
                        val isValidateOldPassword = isValidatePassword
                        // After these two calls the flag reflects only the re-entered field.
                        // Because the request also needs the two texts to match, the new password
                        // then has the same length. Example: new and re-entered both "abc" gives a
                        // false flag and a true match, so neither branch runs and only the length
                        // warnings remain.
                        checkValidatePwd(edtNewPassword)
                        checkValidatePwd(edtReEnterPassword)
                        val isSamePassword = TextUtils.equals(
                            edtNewPassword.text.toString(),
                            edtReEnterPassword.text.toString()
                        )
                        if (isValidateOldPassword && isValidatePassword && isSamePassword) {
                            presenter.changePwd(
                                edtOldPassword.text.toString(),
                                edtNewPassword.text.toString()
                            )
                        } else if (!isSamePassword) {
                            // Replaces any length warning that checkValidatePwd put in the confirm
                            // field's warning.
                            tvWarningConfirmNewPass.text = resources.getString(R.string.str_pwd_and_reenter_doesnt_match)
                            tvWarningConfirmNewPass.visibility = View.VISIBLE
                        }
                    }
                }
                PasswordType.RECOVER_PASSWORD -> {
                    val email = edtEmail.text.toString()
                    // Checked again at click time, so the flag matches the current text even when
                    // the watcher never fired.
                    checkValidateEmail(email)
                    if (isValidateEmail) {
                        presenter.forgotPwd(email)
                    }
                }
            }
        }
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun showProgress(type: Int?) {
        // The type argument is ignored.
        initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onException(error: Exception) {

    }

    override fun onError(message: String?) {
        // Shows the message, then empties every field and warning.
        getMainActivity()?.toast(message)
        clearEditText()
    }

    private fun setupViewByType() {
        when (pwdType) {
            PasswordType.CHANGE_PASSWORD -> {
                llChangePwd.visibility = View.VISIBLE
                llForgotPwd.visibility = View.GONE
                // Each watcher validates in afterTextChanged, after every edit to its field.
                edtOldPassword.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {
                        checkValidatePwd(edtOldPassword)
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                })
                edtNewPassword.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {
                        checkValidatePwd(edtNewPassword)
                        // An empty confirm field gets the required prompt. Otherwise
                        // checkConfirmPwd reads the flag that was just set for the new password,
                        // so a new password that is too short also marks the confirm field as
                        // mismatched.
                        if (TextUtils.isEmpty(edtReEnterPassword.text.toString())) {
                            showWarning(tvWarningConfirmNewPass, edtReEnterPassword)
                        } else {
                            checkConfirmPwd()
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                })

                edtReEnterPassword.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {
                        // checkConfirmPwd runs right after and uses this result, so a confirm text
                        // of the wrong length ends up showing the mismatch text instead of the
                        // length warning.
                        checkValidatePwd(edtReEnterPassword)
                        checkConfirmPwd()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                })

            }
            PasswordType.RECOVER_PASSWORD -> {
                llChangePwd.visibility = View.GONE
                llForgotPwd.visibility = View.VISIBLE
                edtEmail.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {
                        checkValidateEmail(editable.toString())
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                })

            }
        }

        // The button reads "update" when changing a password and "send" when recovering one.
        btnSave.text = when (pwdType) {
            PasswordType.CHANGE_PASSWORD -> resources.getString(R.string.str_update)
            PasswordType.RECOVER_PASSWORD -> resources.getString(R.string.str_title_send)
        }

    }

    override fun getTitleResId(): Int {
        return if (pwdType == PasswordType.CHANGE_PASSWORD) R.string.str_change_password else R.string.str_reset_password
    }

    internal fun checkValidatePwd(edt: EditText) {
        // The allowed length is 6 to 32 characters inclusive: 5 fails, 6 passes, 32 passes, 33
        // fails. An empty text fails the first test.
        if (TextUtils.isEmpty(edt.text.toString()) || edt.text.toString().length < 6 || edt.text.toString().length > 32) {
            isValidatePassword = false
            // The warning view is picked by which of the three fields was passed; any other
            // EditText only gets the error background and the flag.
            if (edt == edtOldPassword)
                showWarning(tvWarningOldPass, edtOldPassword)
            else if (edt == edtNewPassword)
                showWarning(tvWarningNewPass, edtNewPassword)
            else if (edt == edtReEnterPassword) {
                showWarning(tvWarningConfirmNewPass, edtReEnterPassword)
            }
            edt.background = resources.getDrawable(R.drawable.bg_edit_text_error, null)
        } else {
            edt.background = resources.getDrawable(R.drawable.bg_edit_text, null)
            when (edt) {
                edtOldPassword -> tvWarningOldPass.visibility = View.GONE
                edtNewPassword -> tvWarningNewPass.visibility = View.GONE
                edtReEnterPassword -> tvWarningConfirmNewPass.visibility = View.GONE
            }
            isValidatePassword = true
        }

    }

    private fun checkValidateEmail(email: String) {
        // An empty address shows the required text; a non-empty address that fails
        // Patterns.EMAIL_ADDRESS shows the format warning.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            isValidateEmail = false
            tvWarningEmail.text = if (TextUtils.isEmpty(email)) resources.getString(R.string.str_email_is_required) else resources.getString(
                                                       R.string.str_warning_email)
            tvWarningEmail.visibility = View.VISIBLE
            edtEmail.background = resources.getDrawable(R.drawable.bg_edit_text_error, null)
        } else {
            edtEmail.background = resources.getDrawable(R.drawable.bg_edit_text, null)
            tvWarningEmail.visibility = View.GONE
            isValidateEmail = true
        }
    }

    override fun changePwdSuccess() {
        // A success toast is shown and the screen is popped.
        getMainActivity()?.toast(resources.getString(R.string.str_change_pwd_success))
        getMainActivity()?.popBackStack()
    }

    override fun sentEmailSuccess() {
        getMainActivity()?.alert(
            message = resources.getString(R.string.str_recover_pwd_sent_mail),
            negativeButton = resources.getString(R.string.ok)
        ) {
            // The screen is popped from the block passed to alert rather than straight after
            // showing it.
            getMainActivity()?.popBackStack()
        }
    }

    private fun clearEditText() {
        // Clearing the text runs the watchers added in setupViewByType, which can show warnings
        // again. The resets below come after, so every field ends up blank with no warning.
        edtOldPassword.text?.clear()
        edtNewPassword.text?.clear()
        edtReEnterPassword.text?.clear()
        edtEmail.text?.clear()

        edtOldPassword.clearFocus()
        edtNewPassword.clearFocus()
        edtReEnterPassword.clearFocus()
        edtEmail.clearFocus()

        tvWarningOldPass.visibility = View.GONE
        tvWarningNewPass.visibility = View.GONE
        tvWarningEmail.visibility = View.GONE
        tvWarningConfirmNewPass.visibility = View.GONE

        tvWarningOldPass.text = ""
        tvWarningNewPass.text = ""
        tvWarningEmail.text = ""
        tvWarningConfirmNewPass.text = ""

        // The normal background replaces any error background set by the checks.
        edtOldPassword.background = resources.getDrawable(R.drawable.bg_edit_text, null)
        edtNewPassword.background = resources.getDrawable(R.drawable.bg_edit_text, null)
        edtReEnterPassword.background = resources.getDrawable(R.drawable.bg_edit_text, null)
        edtEmail.background = resources.getDrawable(R.drawable.bg_edit_text, null)
    }

    internal fun showWarning(textView: TextView, editText: EditText) {
        // An empty field shows the warning view's tag followed by the required string, so each
        // warning view needs a tag in the layout. A non-empty field shows the general password
        // warning.
        textView.text =
            if (TextUtils.isEmpty(editText.text.toString())) textView.tag.toString() + resources.getString(R.string.str_is_required) else resources.getString(
                R.string.str_warning_pass)
        textView.visibility = View.VISIBLE
    }

    internal fun checkConfirmPwd() {
        // Passes only if the last password check succeeded and both texts are equal, then writes
        // its own result back to the flag. Example: "abcdef" against "abcdeg" fails the match and
        // sets the mismatch warning.
        if (isValidatePassword && TextUtils.equals(
                edtNewPassword.text.toString(),
                edtReEnterPassword.text.toString()
            )
        ) {
            isValidatePassword = true
            edtReEnterPassword.background = resources.getDrawable(R.drawable.bg_edit_text, null)
            tvWarningConfirmNewPass.visibility = View.GONE
        } else {
            isValidatePassword = false
            edtReEnterPassword.background = resources.getDrawable(R.drawable.bg_edit_text_error, null)
            tvWarningConfirmNewPass.text = resources.getString(R.string.str_pwd_and_reenter_doesnt_match)
            tvWarningConfirmNewPass.visibility = View.VISIBLE
        }
    }

    override fun showEmpty() {}
}
