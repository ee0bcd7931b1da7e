/*
 * Runs the screen's three requests on the IO thread and delivers each result to the attached view
 * on the main thread. Every request shows progress first. Each response handler hides progress,
 * then calls the view's success method when the code is 200 or onError with the server message
 * otherwise. Errors raised by the stream go to handleResponseError instead of these handlers.
 */
package jp.dortetec.pirago.view.settingaction

import jp.dortetec.pirago.commons.api.request.UpdateActionRequest
import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.api.response.CalendarResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter

/**
 * Each call overwrites requestDisposable but also adds it to compositeDisposable, so earlier requests
 * stay tracked and are disposed together.
 */
class SettingActionPresenter : BasePresenter<SettingActionContract.View>(), SettingActionContract.Presenter {
    override fun getCalendar(date: String) {
        // The fragment ignores the type value, so passing 0 only triggers its loading indicator.
        view?.showProgress(0)
        requestDisposable = userRestService.getCalendar(date, null)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    handlerResponse(response)
                }, { throwable ->
                    handleResponseError(throwable)
                })
        compositeDisposable.add(requestDisposable!!)
    }

    override fun deleteAction(date: String, actionId: Int) {
        val request = UpdateActionRequest()
        request.date = date
        // The request carries the id as a string, while the Int is kept for the callback so the
        // view can find the row by id.
        request.actionId = actionId.toString()
        view?.showProgress(0)
        requestDisposable = userRestService.deleteAction(request)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    deleteHandlerResponse(response, actionId)
                }, { throwable ->
                    handleResponseError(throwable)
                })
        compositeDisposable.add(requestDisposable!!)
    }

    override fun updateActionTime(request: UpdateActionRequest) {
        view?.showProgress(0)
        requestDisposable = userRestService.updateActionCalendar(request)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    updateActionTimeResponse(response)
                }, { throwable ->
                    handleResponseError(throwable)
                })
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handlerResponse(response: CalendarResponse) {
        view?.hideProgress()
        // Only code 200 counts as success. Any other code, even another 2xx value, goes to
        // onError.
        if (response.code == 200)
            // view?. means a response that arrives after the view is detached calls nothing.
            view?.getCalendarSuccess(response.data)
        else
            view?.onError(response.msg)
    }

    private fun deleteHandlerResponse(response: BaseResponse, actionId: Int) {
        view?.hideProgress()
        if (response.code == 200)
            view?.deleteActionSuccess(actionId)
        else
            view?.onError(response.msg)
    }

    private fun updateActionTimeResponse(response: BaseResponse) {
        view?.hideProgress()
        if (response.code == 200)
            // The view is not sent any data here. It reloads the calendar itself to show the new
            // time.
            view?.updateActionTimeSuccess()
        else
            view?.onError(response.msg)
    }
}
