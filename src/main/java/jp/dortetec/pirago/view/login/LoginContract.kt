/*
 * Declares the login screen contract. The presenter takes context, email and password, and the
 * view receives either the login response or a verification-failure message.
 */
package jp.dortetec.pirago.view.login

import android.content.Context
import jp.dortetec.pirago.commons.api.response.LoginResponse
import jp.dortetec.pirago.commons.base.mvp.MVPView

interface LoginContract {
    interface View : MVPView {
        fun loginSuccess(response: LoginResponse)
        fun registerVerifyFail(msg: String)
    }

    interface Presenter {
        fun getLogin(context: Context, email: String, password: String)
    }
}
