/*
 * Shows an OTP entry screen for one email, sends each completed code to the presenter and reacts
 * to its callbacks. A verified code logs in at once when a password came in the arguments, or else
 * sends the user back to Login; a successful login opens Home with the back stack cleared. The
 * resend button asks for confirmation, then stays disabled while a 60 second timer runs. initView
 * and initData use the lateinit views bound in setUpView, so setUpView must run first.
 */
package jp.dortetec.pirago.view.verifycode

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.request.LoginRequest
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.toast
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.login.LoginFragment
import jp.pirago.otpview.OTPListener
import jp.pirago.otpview.OtpView

class VerifyCodeFragment : BaseFragment(), VerifyCodeContract.View {

    var presenter = VerifyCodePresenter()
    private lateinit var btnResendCode: Button
    private lateinit var otpView: OtpView
    private lateinit var tvInfo: TextView
    private var countDownTimer: CountDownTimer? = null
    /**
     * Stays an empty string when the arguments lack it, and requests then carry that empty email.
     */
    internal var email = ""
    /**
     * Null means no automatic login after verification; verifyCodeSuccess then opens Login
     * instead.
     */
    private var pass: String? = null



    /**
     * Reads back what newInstance stored: a missing email becomes "", while a missing or null
     * password stays null.
     */
    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.let {
            email = it.getString(KEY_EMAIL_DATA,"")
            pass = it.getString(KEY_PASS_DATA)
        }
    }

    override fun setUpView() {
        super.setUpView()
        otpView = rootView!!.findViewById(R.id.otpView)
        btnResendCode = rootView!!.findViewById(R.id.btnVerifyCode)
        tvInfo = rootView!!.findViewById(R.id.tvInfo)
    }

    override fun initView() {
        otpView.otpListener = object : OTPListener {
            override fun onOTPComplete(otp: String) {
                // Success is shown once the server has accepted the code.
                presenter.verifyCode(otp, email)
            }

            override fun onTextInputListener(text: String) {
            }
        }

    }

    override fun initData() {
        // Only OK in the dialog disables the button, starts the timer and sends the request, so
        // Cancel leaves the button usable.
        btnResendCode.setOnClickListener {
            mainActivity?.let { activity ->
                activity.alert(
                    getString(R.string.text_title_code),
                    positiveButton = resources.getString(R.string.ok),
                    negativeButton = resources.getString(R.string.cancel),
                    positivePress = { _ ->
                        //ok_button is clicked
                        btnResendCode.isEnabled = false
                        btnResendCode.background =
                            ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.bg_btn_active,
                                null
                            )
                        delayAction()
                        presenter.resendCode(email)
                    })

            }
        }

    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_verify_code

    override fun getTitleResId(): Int = R.string.str_title_otp

    override fun onException(error: Exception) {
        //NO-OP
    }

    /**
     * The type is ignored; the presenter always passes 0 and gets the same loading state.
     */
    override fun showProgress(type: Int?) {
        initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun showEmpty() {
        //NO-OP
    }

    /**
     * Presenter error messages appear as a toast, and nothing is shown when the fragment has no
     * activity.
     */
    override fun onError(message: String?) {
        mainActivity?.let {
            it.toast(message)
        }
    }

    /**
     * Runs after the server answers the OTP with code 200. If newInstance was given a password, it
     * logs in with that email and password; if not, it clears the back stack and opens Login so
     * the user signs in by hand.
     */
    override fun verifyCodeSuccess() {
        otpView.showSuccess()
        pass?.let {
            presenter.login(
                this.mainActivity!!, LoginRequest(email, it)
            )
        } ?: kotlin.run {
            mainActivity?.popEntireFragmentBackStack()
            FragmentUtils.replaceFragment(
                activity = this.mainActivity!!,
                fragment = LoginFragment.newInstance()
            )

        }

    }

    /**
     * Only confirms the resend; the button stays disabled until delayAction's timer finishes.
     */
    override fun resendCodeSuccess() {
        mainActivity?.let {
            it.alert(resources.getString(R.string.text_verification))
        }
    }

    override fun loginSuccess() {
        // As from Login itself: back on Home must not lead to the screens before it.
        mainActivity?.popEntireFragmentBackStack()
        FragmentUtils.replaceFragment(this.mainActivity!!, HomeFragment.newInstance(), null)
    }

    /**
     * Re-enables the resend button after 60 seconds
     */
    internal fun delayAction() {
        // Ticks are ignored; onFinish puts back the enabled state and the normal background that
        // the resend handler replaced.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            // 60000 = 60 sec (Total Time), 1000 = 1 sec (OnTick)
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                btnResendCode.isEnabled = true
                btnResendCode.background =
                    resources.getDrawable(R.drawable.bg_button, null)
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps onFinish from touching the button and resources after the fragment is
        // destroyed.
        countDownTimer?.let {
            it.cancel()
        }
        presenter.unSubscribe()
        presenter.detachView()
    }

    companion object {
        @JvmStatic
        val TAG = "VerifyCodeFragment"
        @JvmStatic
        val KEY_EMAIL_DATA = "KEY_EMAIL_DATA"
        @JvmStatic
        val KEY_PASS_DATA = "KEY_PASS_DATA"

        /**
         * The password is stored even when null, and handleArguments reads it back as null.
         */
        fun newInstance(email: String, pass: String? = null): VerifyCodeFragment {
            val bundle = Bundle()
            val fragment = VerifyCodeFragment()
            bundle.putString(KEY_EMAIL_DATA, email)
            bundle.putString(KEY_PASS_DATA, pass)
            fragment.arguments = bundle
            return fragment
        }

    }

}
