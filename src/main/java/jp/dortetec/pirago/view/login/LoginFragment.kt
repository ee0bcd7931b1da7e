/*
 * Login screen that checks an email and a password as the user types and again on submit, then
 * hands valid credentials to LoginPresenter, which answers through the LoginContract.View
 * callbacks below. setUpView must run before initView and onResume, because both read the lateinit
 * views it assigns. The isCheckEmail and isCheckPass flags are shared between the text watchers
 * and the Go button. The email and password fields keep the last submitted values so
 * registerVerifyFail can pass them to the verification screen.
 */
package jp.dortetec.pirago.view.login

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.response.LoginResponse
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.hideKeyboard
import jp.dortetec.pirago.commons.extensions.setUpTouchOutSideToHideKeyboard
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.password.PasswordFragment
import jp.dortetec.pirago.view.password.PasswordType
import jp.dortetec.pirago.view.register.RegisterFragment
import jp.dortetec.pirago.view.verifycode.VerifyCodeFragment

class LoginFragment : BaseFragment(), LoginContract.View {
    /**
     * Created with the fragment but only receives this view once initializePresenter calls
     * attachView.
     */
    private val presenter = LoginPresenter()

    fun getPresenter(): LoginPresenter {
        return presenter
    }
    /**
     * Filled only when Go is tapped, with trimmed text; they stay empty until then and are reused
     * by registerVerifyFail.
     */
    private var email = ""
    private var password = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }
    private lateinit var tvRegister: TextView
    private lateinit var btnGo: Button
    private lateinit var edtPass: EditText
    private lateinit var edtAccount: EditText
    private lateinit var tvWarningEmail: TextView
    private lateinit var tvWarningPass: TextView
    private lateinit var tvForgotPassword: TextView
    private lateinit var mainView: ConstraintLayout

    override fun setUpView() {
        super.setUpView()
        //register
        tvRegister = rootView!!.findViewById(R.id.tvRegister)
        btnGo = rootView!!.findViewById(R.id.btnGo)
        edtPass = rootView!!.findViewById(R.id.edtPass)
        edtAccount = rootView!!.findViewById(R.id.edtAccount)
        tvWarningEmail = rootView!!.findViewById(R.id.tvWarningEmail)
        tvWarningPass = rootView!!.findViewById(R.id.tvWarningPass)
        tvForgotPassword = rootView!!.findViewById(R.id.tvForgotPassword)
        mainView = rootView!!.findViewById(R.id.mainView)
    }

    /**
     * Rewritten by every call to checkValidateEmail and checkValidatePass; the Go button sends a
     * request only when both are true.
     */
    private var isCheckEmail = false
    private var isCheckPass = false

    override fun initView() {
        getMainActivity()?.let { it.hideKeyboard(mainView) }
        mainView.setOnClickListener {
            hideKeyboard()
        }
        tvRegister.setOnClickListener {
            FragmentUtils.pushFragment(getMainActivity()!!, RegisterFragment.newInstance(), null)
        }

        /**
         * Check validate email
         */
        edtAccount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p: Editable?) {
                checkValidateEmail(p.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        /**
         * Check validate pass
         */
        edtPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p: Editable?) {
                checkValidatePass(p.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        /* check email passed, pass passed */
        btnGo.setOnClickListener {
            // Trimmed so surrounding spaces neither count toward the length limits nor break the
            // email pattern.
            email = edtAccount.text.toString().trim()
            password = edtPass.text.toString().trim()
            // Both fields are checked again because the watchers fire only on edits. A field never
            // touched still has its flag false and shows no warning; this call shows the
            // "required" message for it.
            checkValidateEmail(email)
            checkValidatePass(password)
            if (isCheckEmail && isCheckPass) {
                // The non-null assertion assumes the fragment is attached to MainActivity when the
                // button is tapped.
                getPresenter().getLogin(getMainActivity()!!, email, password)
            }


        }
        //forgotPassword
        tvForgotPassword.setOnClickListener {
            FragmentUtils.pushFragment(getMainActivity()!!, PasswordFragment.newInstance(PasswordType.RECOVER_PASSWORD))
        }
    }

    //check email
    private fun checkValidateEmail(string: String) {
        // An empty string gets the "required" text, and a non-empty string that fails the pattern
        // gets the format warning; in both cases the field gets the error background.
        if (TextUtils.isEmpty(string) || !Patterns.EMAIL_ADDRESS.matcher(string).matches()) {
            isCheckEmail = false
            tvWarningEmail.text = if (TextUtils.isEmpty(string)) resources.getString(R.string.str_email_is_required) else resources.getString(R.string.str_warning_email)
            tvWarningEmail.visibility = View.VISIBLE
            edtAccount.background = resources.getDrawable(R.drawable.bg_edit_text_error, null)
        } else {
            edtAccount.background = resources.getDrawable(R.drawable.bg_edit_text, null)
            tvWarningEmail.visibility = View.GONE
            isCheckEmail = true
        }
    }

    //check pass: 6 to 32 characters
    private fun checkValidatePass(string: String) {
        // Length bounds are inclusive: 5 characters fails, 6 and 32 pass, and 33 fails. The empty
        // check only chooses which message to show.
        if (TextUtils.isEmpty(string) || string.length < 6 || string.length > 32) {
            isCheckPass = false
            tvWarningPass.text = if (TextUtils.isEmpty(string)) resources.getString(R.string.str_pass_is_required) else resources.getString(R.string.str_warning_pass)
            tvWarningPass.visibility = View.VISIBLE
            edtPass.background = resources.getDrawable(R.drawable.bg_edit_text_error, null)
        } else {
            edtPass.background = resources.getDrawable(R.drawable.bg_edit_text, null)
            tvWarningPass.visibility = View.GONE
            isCheckPass = true
        }
    }

    override fun onResume() {
        super.onResume()
        getMainActivity()?.let { it.setUpTouchOutSideToHideKeyboard(mainView) }
        // Clears leftover warnings for blank fields, for example when coming back from another
        // screen. isCheckEmail and isCheckPass are left unchanged, so the next Go tap validates
        // again.
        if (edtAccount.text!!.isBlank()) {
            tvWarningEmail.visibility = View.GONE
            edtAccount.background = resources.getDrawable(R.drawable.bg_edit_text, null)
        }
        if (edtPass.text!!.isBlank()) {
            tvWarningPass.visibility = View.GONE
            edtPass.background = resources.getDrawable(R.drawable.bg_edit_text, null)
        }
    }

    override fun initData() {

    }

    override fun getTitleResId() = R.string.strLogin

    override fun getLeftIconId() = R.drawable.ic_none

    override fun showAdMob() = false

    /**
     * The type value is ignored. Only the generic loading indicator is shown.
     */
    override fun showProgress(type: Int?) {
        // Every type value, null included, leads to the same call.
        initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun showEmpty() {
    }

    override fun onException(exception: Exception) {

    }

    override fun loginSuccess(response: LoginResponse) {
        // Uses replaceFragment rather than the pushFragment used for the other screens, so login
        // is swapped out for home.
        FragmentUtils.replaceFragment(getMainActivity()!!, HomeFragment.newInstance(), null)
    }

    override fun onError(msg: String?) {
        getMainActivity()?.alert(msg)
    }

    override fun registerVerifyFail(msg: String) {
        getMainActivity()?.let { context ->
            val okBtn = resources.getString(R.string.ok)
            val cancelBtn = resources.getString(R.string.cancel)
            // Choosing OK opens code verification with the stored email and password. The cancel
            // button is given no action.
            context.alert(msg, null, okBtn, {
                FragmentUtils.pushFragment(getMainActivity()!!, VerifyCodeFragment.newInstance(email, password))
            }, cancelBtn)
        }
    }

    companion object {
        @JvmStatic
        val TAG = "LoginFragment"

        fun newInstance() = LoginFragment()
    }

}
