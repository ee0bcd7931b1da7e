/*
 * Declares the register screen's MVP pair: the presenter submits a RegisterRequest, and the view
 * hears either success or a verification failure message.
 */
package jp.dortetec.pirago.view.register

import android.content.Context
import jp.dortetec.pirago.commons.api.request.RegisterRequest
import jp.dortetec.pirago.commons.base.mvp.MVPView

interface RegisterContract {
    interface View : MVPView {
        fun registerSuccess()
        fun registerVerifyFail(msg: String)
    }

    interface Presenter {
        fun registerUser(context: Context, request: RegisterRequest)
    }
}
