/*
 * Defines the home screen's MVP roles: the presenter fetches the profile detail and the unread
 * notification count, and the view receives each result.
 */
package jp.dortetec.pirago.view.home

import jp.dortetec.pirago.commons.api.model.UserDetailModel
import jp.dortetec.pirago.commons.base.mvp.MVPView

interface HomeContract {

    interface View : MVPView {
        fun getProfileDetailSuccess(data: UserDetailModel)
        fun getNotifyUnread(data: Int)
    }

    interface Presenter {

        fun getProfileDetail()

        fun getNotifyUnread()
    }
}
