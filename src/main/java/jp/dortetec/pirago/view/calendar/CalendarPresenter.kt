/*
 * Sends calendar requests to userRestService and passes each reply to the attached view. Every
 * public method shows progress, runs the call on ioThread, observes the result on mainThread, and
 * stores the subscription in requestDisposable before adding it to compositeDisposable. A private
 * handler then hides progress and calls the view's success callback only when the code is 200, or
 * onError with the message otherwise. Transport failures go to handleResponseError instead.
 */
package jp.dortetec.pirago.view.calendar

import jp.dortetec.pirago.commons.api.request.UpdateActionRequest
import jp.dortetec.pirago.commons.api.request.datarequest.NormalCalendarRequest
import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.api.response.CalendarResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter
import jp.dortetec.pirago.commons.manager.UserManager

class CalendarPresenter : BasePresenter<CalendarContract.View>(), CalendarContract.Presenter {
    override fun getCalendar(date: String, email: String) {
        view?.showProgress(0)
        requestDisposable = 
            userRestService
                // The current user's own calendar is requested without an email
                .getCalendar(date, if (email == UserManager.userDetail.email) null else email)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe(
                    { handlerResponse(it) },
                    { handleResponseError(it) }
                )
        
        // Each call overwrites requestDisposable, so adding it here keeps a reference to every
        // request in compositeDisposable after a later call replaces the field.
        this.compositeDisposable.add(this.requestDisposable!!)
    }

    override fun setNormalCalendar(request: NormalCalendarRequest) {
        view?.showProgress(0)
        requestDisposable = 
            userRestService
                .setNormalCalendar(request)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe(
                    { setNormalCalendarHandler(it) },
                    { handleResponseError(it) }
                )
        
        this.compositeDisposable.add(this.requestDisposable!!)
    }

    override fun deleteAllAction(date: String) {
        // The delete request carries only the date; any other UpdateActionRequest fields keep
        // their constructor defaults.
        val request: UpdateActionRequest = UpdateActionRequest()
        request.date = date
        view?.showProgress(0)
        requestDisposable = 
            userRestService
                .deleteAllAction(request)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe(
                    { deleteAllActionResponse(it) },
                    { handleResponseError(it) }
                )
        
        this.compositeDisposable.add(this.requestDisposable!!)
    }

    private fun handlerResponse(response: CalendarResponse) {
        view?.hideProgress()
        // Any other code, for example 201 or 400, counts as failure and only response.msg reaches
        // the view; response.data is read only on 200.
        if (response.code == 200) {
            view?.getCalendarSuccess(response.data)
        } else {
            view?.onError(response.msg)
        }
    }

    private fun setNormalCalendarHandler(response: BaseResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            view?.setNormalCalendarSuccess()
        } else {
            view?.onError(response.msg)
        }
    }

    private fun deleteAllActionResponse(response: BaseResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            view?.deleteAllActionSuccess()
        } else {
            view?.onError(response.msg)
        }
    }
}
