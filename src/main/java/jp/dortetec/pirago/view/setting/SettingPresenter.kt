/*
 * Logs out by clearing the stored login data and settings through UserManager, then calls
 * logoutSuccess on the view if one is attached.
 */
package jp.dortetec.pirago.view.setting

import jp.dortetec.pirago.commons.base.mvp.BasePresenter
import jp.dortetec.pirago.commons.manager.UserManager

class SettingPresenter : BasePresenter<SettingContract.View>(), SettingContract.Presenter {

    override fun logout() {
        UserManager.clearDataLogin()
        UserManager.clearSetting()
        view?.logoutSuccess()
    }
}
