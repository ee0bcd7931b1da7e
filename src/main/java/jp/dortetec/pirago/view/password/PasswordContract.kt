/*
 * Declares the view callbacks and presenter actions for changing a password and requesting a
 * recovery email.
 */
package jp.dortetec.pirago.view.password

import jp.dortetec.pirago.commons.base.mvp.MVPView

interface PasswordContract {
    interface View: MVPView {
        fun changePwdSuccess()
        fun sentEmailSuccess()
    }

    interface Presenter {
        fun changePwd(oldPwd: String, newPwd: String)
        fun forgotPwd(email: String)
    }
}
