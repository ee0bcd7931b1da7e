/*
 * Runs a sign-up form that collects a name, an email, a password with its confirmation and a
 * terms-of-use checkbox, then sends them to the presenter. Each field is checked as the user
 * types, and all fields are checked again when the register button is pressed. Each check sets one
 * boolean flag, turns a warning text on or off and swaps the field's background. A request is
 * built only when all five flags are true. The presenter then calls back `registerSuccess`,
 * `registerVerifyFail` or `onError`, and each of these leads to the verify-code screen or shows a
 * message. `setUpView` must bind the views before `initView` attaches listeners, because the
 * listeners read the `lateinit` fields.
 */
package jp.dortetec.pirago.view.register

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.request.RegisterRequest
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.hideKeyboard
import jp.dortetec.pirago.commons.extensions.setUpTouchOutSideToHideKeyboard
import jp.dortetec.pirago.commons.extensions.toast
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.dialog.WebViewDialog
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.verifycode.VerifyCodeFragment

class RegisterFragment : BaseFragment(), RegisterContract.View {

    /**
     * Created with the fragment, but it only reports back to this view once `initializePresenter`
     * has called `attachView`.
     */
    val presenter = RegisterPresenter()

    /**
     * Each flag starts false, so nothing can be submitted before validation has run. Each is
     * written only by its own check method, and the terms flag only by the checkbox listener.
     */
    private var isCheckName: Boolean = false
    private var isCheckEmail: Boolean = false
    private var isCheckPass: Boolean = false
    private var isCheckPassConfirm: Boolean = false
    private var isCheckTerms: Boolean = false

    /**
     * These `lateinit` views are assigned in `setUpView`. Reading any of them before that throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var edtName: EditText
    private lateinit var edtEmail: EditText
    private lateinit var edtPass: EditText
    private lateinit var edtPassConfirm: EditText

    private lateinit var tvWarningName: TextView
    private lateinit var tvWarningEmail: TextView
    private lateinit var tvWarningPass: TextView
    private lateinit var tvWarningPassConfirm: TextView

    private lateinit var btnRegister: Button
    private lateinit var tvTermsOfUse: TextView
    private lateinit var tvBackLogin: TextView
    private lateinit var cbTermsOfUse: CheckBox

    private lateinit var viewContainer: LinearLayout

    companion object {
        @JvmStatic
        val TAG = "RegisterFragment"

        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }

    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_register
    }

    override fun getTitleResId(): Int {
        return R.string.str_title_register
    }

    override fun setUpView() {
        super.setUpView()
        edtName = rootView!!.findViewById(R.id.edtName)
        edtEmail = rootView!!.findViewById(R.id.edtEmail)
        edtPass = rootView!!.findViewById(R.id.edtPass)
        edtPassConfirm = rootView!!.findViewById(R.id.edtPassConfirm)
        tvWarningName = rootView!!.findViewById(R.id.tvWarningName)
        tvWarningEmail = rootView!!.findViewById(R.id.tvWarningEmail)
        tvWarningPass = rootView!!.findViewById(R.id.tvWarningPass)
        tvWarningPassConfirm = rootView!!.findViewById(R.id.tvWarningPassConfirm)
        btnRegister = rootView!!.findViewById(R.id.btnRegister)
        tvTermsOfUse = rootView!!.findViewById(R.id.tvTermsOfUse)
        tvBackLogin = rootView!!.findViewById(R.id.tvBackLogin)
        cbTermsOfUse = rootView!!.findViewById(R.id.cbTermsOfUse)
        viewContainer = rootView!!.findViewById(R.id.viewContainer)

    }

    override fun initData() {

    }

    override fun initView() {
        // Touches outside the inputs, and clicks on the container itself, dismiss the soft
        // keyboard.
        mainActivity?.let { it.setUpTouchOutSideToHideKeyboard(viewContainer) }
        viewContainer.setOnClickListener { hideKeyboard()  }

        edtName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // The live check receives the raw text, while the submit path trims it first. So a
            // name of only spaces counts as valid while typing, then fails once the button is
            // pressed.
            override fun afterTextChanged(p0: Editable?) {
                checkValidateName(p0.toString())
            }
        })
        edtEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Like the name, the email is checked live without trimming and re-checked trimmed
                // on submit.
                checkValidateEmail(p0.toString())
            }
        })
        edtPass.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Editing the password does not re-run the confirmation check. The confirmation
                // flag keeps its old value until the confirmation field changes or the form is
                // submitted.
                checkValidatePass(p0.toString())
            }
        })
        edtPassConfirm.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // The confirmation check compares against the current trimmed password and also
                // requires `isCheckPass`. This means the password must already have been
                // validated.
                checkValidatePassConfirm(p0.toString())
            }
        })
        tvBackLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mainActivity?.popBackStack()
            }

        })
        tvTermsOfUse.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The terms dialog address is a fixed base with `UserManager.strLanguage`
                // appended. `mainActivity!!` throws if the fragment is not attached.
                WebViewDialog.newInstance("https://terms.example/general/" + UserManager.strLanguage).show(mainActivity!!.supportFragmentManager, WebViewDialog.TAG)
            }

        })
        cbTermsOfUse.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                // `isCheckTerms` mirrors the checkbox state, so unticking the box clears it again.
                isCheckTerms = p1
            }

        })

        btnRegister.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The order matters: the password is checked before the confirmation because
                // `checkValidatePassConfirm` reads `isCheckPass`. For example, with password "abc"
                // (3 characters) the confirmation fails even when it also reads "abc".
                checkValidateName(edtName.text.toString().trim())
                checkValidateEmail(edtEmail.text.toString().trim())
                checkValidatePass(edtPass.text.toString().trim())
                checkValidatePassConfirm(edtPassConfirm.text.toString().trim())
                // The terms alert is shown independently of the field errors, so the inline
                // warnings and this alert can appear together.
                if (!isCheckTerms) {
                    mainActivity?.alert(
                        this@RegisterFragment.resources.getString(R.string.msg_agree_terms_of_use)
                    )
                }
                // Registration goes ahead only when every flag is true after this fresh pass over
                // all four fields.
                if (isCheckName && isCheckEmail && isCheckPass && isCheckPassConfirm && isCheckTerms) {
                    registerInfo()
                }
            }

        })
    }

    /**
     * The `type` argument is ignored, and every call shows the same loading state.
     */
    override fun showProgress(type: Int?) {
        initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    private fun registerInfo() {
        val request = RegisterRequest()
        // Values are trimmed exactly as in the submit checks, so the password whose length was
        // checked is the one that gets sent.
        request.name = edtName.text.toString().trim()
        request.email = edtEmail.text.toString().trim()
        request.password = edtPass.text.toString().trim()
        presenter.registerUser(mainActivity!!, request)
    }

    /**
     * An empty string is the only rejected case. Any non-empty name is accepted.
     */
    private fun checkValidateName(s: String) {
        if (TextUtils.isEmpty(s)) {
            isCheckName = false
            tvWarningName.visibility = View.VISIBLE
            edtName.background = resources.getDrawable(R.drawable.bg_edit_text_error, null)
        } else {
            edtName.background = resources.getDrawable(R.drawable.bg_edit_text, null)
            tvWarningName.visibility = View.GONE
            isCheckName = true
        }
    }

    private fun checkValidateEmail(s: String) {
        // An empty input gets the "required" message and any other invalid input gets the format
        // warning. Both cases set the flag to false and show the error background.
        if (TextUtils.isEmpty(s) || !Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
            isCheckEmail = false
            tvWarningEmail.text =
                if (TextUtils.isEmpty(
                        s
                    )
                ) resources.getString(R.string.str_email_is_required) else resources.getString(
                    R.string.str_warning_email
                )
            tvWarningEmail.visibility = View.VISIBLE
            edtEmail.background = resources.getDrawable(R.drawable.bg_edit_text_error, null)
        } else {
            edtEmail.background = resources.getDrawable(R.drawable.bg_edit_text, null)
            tvWarningEmail.visibility = View.GONE
            isCheckEmail = true
        }
    }

    private fun checkValidatePass(s: String) {
        // The accepted length is 6 to 32 characters inclusive. For example, "12345" fails,
        // "123456" passes, and a 33-character string fails.
        if (TextUtils.isEmpty(s) || s.length < 6 || s.length > 32) {
            isCheckPass = false
            tvWarningPass.text =
                if (TextUtils.isEmpty(
                        s
                    )
                ) resources.getString(R.string.str_pass_is_required) else resources.getString(
                    R.string.str_warning_pass
                )
            tvWarningPass.visibility = View.VISIBLE
            edtPass.background = resources.getDrawable(R.drawable.bg_edit_text_error, null)
        } else {
            edtPass.background = resources.getDrawable(R.drawable.bg_edit_text, null)
            tvWarningPass.visibility = View.GONE
            isCheckPass = true
        }
    }

    private fun checkValidatePassConfirm(s: String) {
        // The check fails on any mismatch with the trimmed password, or when the password itself
        // is invalid. If both fields are empty they match, but `isCheckPass` is false, so the
        // "required" message is shown.
        if (s != edtPass.text.toString().trim() || !isCheckPass) {
            isCheckPassConfirm = false
            tvWarningPassConfirm.text =
                if (TextUtils.isEmpty(s)) resources.getString(R.string.str_repass_required) else resources.getString(
                    R.string.msg_warning_repass
                )
            tvWarningPassConfirm.visibility = View.VISIBLE
            edtPassConfirm.background = resources.getDrawable(R.drawable.bg_edit_text_error, null)
        } else {
            edtPassConfirm.background = resources.getDrawable(R.drawable.bg_edit_text, null)
            tvWarningPassConfirm.visibility = View.GONE
            isCheckPassConfirm = true
        }
    }

    override fun registerSuccess() {
        // The whole back stack is cleared first, so back navigation cannot return to this form.
        // The verify screen then receives the trimmed email read from the field at this moment.
        mainActivity?.popEntireFragmentBackStack()
        FragmentUtils.replaceFragment(
            this.mainActivity!!,
            VerifyCodeFragment.newInstance(edtEmail.text.toString().trim())
        )
    }

    override fun onResume() {
        super.onResume()
        // The app bar is made visible on every resume, since other screens may hide it.
        mainActivity?.appBarLayout?.visibility = View.VISIBLE
    }

    override fun onError(message: String?) {
        // The message may be null and is passed through to `toast` unchanged.
        mainActivity?.toast(message)
    }

    override fun registerVerifyFail(msg: String) {
        // OK pushes the verify screen on top and keeps this form in the back stack, unlike
        // `registerSuccess`, which clears the stack and replaces the screen. Cancel just dismisses
        // the alert.
        mainActivity?.alert(
            msg,
            positiveButton = resources.getString(R.string.ok),
            positivePress = {
                FragmentUtils.pushFragment(
                    this@RegisterFragment.mainActivity!!,
                    VerifyCodeFragment.newInstance(edtEmail.text.toString().trim())
                )
            },
            negativeButton = resources.getString(R.string.cancel)
        )
    }

    override fun showEmpty() {
    }

    /**
     * Returning false tells the base fragment not to show an ad on this screen.
     */
    override fun showAdMob(): Boolean {
        return false
    }

    override fun onException(error: Exception) {
    }
}
