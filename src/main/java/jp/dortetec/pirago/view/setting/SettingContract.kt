/*
 * MVP contract for settings: the presenter logs out, then notifies the view.
 */
package jp.dortetec.pirago.view.setting

import jp.dortetec.pirago.commons.base.mvp.MVPView

interface SettingContract {
    interface View: MVPView{
        fun logoutSuccess()
    }
    interface Presenter{
        fun logout()
    }
}
