/*
 * Extends the base list contract for notifications: the view gains a callback for a confirmed
 * read, and the presenter gains a read request that takes an id.
 */
package jp.dortetec.pirago.view.notification

import jp.dortetec.pirago.commons.api.model.NotificationDataModel
import jp.dortetec.pirago.commons.api.model.NotificationModel
import jp.dortetec.pirago.commons.base.list.BaseListContract

interface NotificationContract : BaseListContract {
    interface View: BaseListContract.View<NotificationModel, NotificationDataModel> {
        fun readNotificationSuccess(id: String)
    }

    interface Presenter{
        fun readNotification(id: String)
    }
}
