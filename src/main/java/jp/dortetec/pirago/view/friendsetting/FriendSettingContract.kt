/*
 * Pairs the friend settings screen with its presenter: each presenter call, keyed by the friend's
 * email, answers through the matching success callback on the view.
 */
package jp.dortetec.pirago.view.friendsetting

import jp.dortetec.pirago.commons.api.model.DataFriendSettingModel
import jp.dortetec.pirago.commons.base.mvp.MVPView

interface FriendSettingContract {
    interface View : MVPView {
        fun removeFriendSuccess()
        fun getFriendSettingSuccess(data: DataFriendSettingModel)
        fun setFriendSettingSuccess()
    }

    interface Presenter {
        fun removeFriend(email: String)
        fun getFriendSetting(email: String)
        fun setFriendSetting(email: String, type: String)
    }
}
