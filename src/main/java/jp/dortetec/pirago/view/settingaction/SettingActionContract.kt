/*
 * Pairs each presenter request, for a day's calendar, an action deletion or a time update, with
 * the view callback that receives its successful result.
 */
package jp.dortetec.pirago.view.settingaction

import jp.dortetec.pirago.commons.api.model.DataCalendarModel
import jp.dortetec.pirago.commons.api.request.UpdateActionRequest
import jp.dortetec.pirago.commons.base.mvp.MVPView

interface SettingActionContract {
    interface View : MVPView {
        fun getCalendarSuccess(data: DataCalendarModel)
        fun deleteActionSuccess(actionId: Int)
        fun updateActionTimeSuccess()
    }

    interface Presenter {
        fun getCalendar(date : String)
        fun deleteAction(date: String, actionId: Int)
        fun updateActionTime(request: UpdateActionRequest)
    }
}
