/*
 * In CalendarPresenter, each Presenter request (fetch a calendar, save a normal calendar, delete
 * all actions for a date) reports success through the matching View callback.
 */
package jp.dortetec.pirago.view.calendar

import jp.dortetec.pirago.commons.api.model.DataCalendarModel
import jp.dortetec.pirago.commons.api.request.datarequest.NormalCalendarRequest
import jp.dortetec.pirago.commons.base.mvp.MVPView

interface CalendarContract {

    interface View : MVPView {
        fun getCalendarSuccess(data: DataCalendarModel)
        fun setNormalCalendarSuccess()
        fun deleteAllActionSuccess()
    }

    interface Presenter {
        fun getCalendar(date: String, email: String)
        fun setNormalCalendar(request: NormalCalendarRequest)
        fun deleteAllAction(date: String)
    }

}
