/*
 * Declares the OTP screen's contract: the presenter verifies a code, resends it and logs in, and
 * reports each success back through its own View callback.
 */
package jp.dortetec.pirago.view.verifycode

import android.content.Context
import jp.dortetec.pirago.commons.api.request.LoginRequest
import jp.dortetec.pirago.commons.base.mvp.MVPView

interface VerifyCodeContract {

    interface View : MVPView {
        fun verifyCodeSuccess()

        fun resendCodeSuccess()

        fun loginSuccess()
    }

    interface Presenter {
        fun verifyCode(otp: String, email: String)

        fun resendCode(email: String)

        fun login(context: Context, loginRequest: LoginRequest)
    }
}
