/*
 * Loads notification pages and sends read requests, reporting results to the attached view. Both
 * calls run the service call on ioThread, deliver on mainThread and add the subscription to
 * compositeDisposable. List responses pass the current requestType to showData, so the view can
 * tell initial, refresh and load-more results apart. Read responses pass back the id that was
 * sent, whether a single id or "all". Stream errors go to handleResponseError, and non-200 codes
 * to the view's onError.
 */
package jp.dortetec.pirago.view.notification

import jp.dortetec.pirago.commons.api.response.NotificationDetailResponse
import jp.dortetec.pirago.commons.api.response.NotificationResponse
import jp.dortetec.pirago.commons.base.list.BaseListPresenter

class NotificationPresenter: BaseListPresenter<NotificationContract.View>(), NotificationContract.Presenter{

    override fun request() {
        // requestType is passed so the view shows its initial loading indicator only for the first
        // load.
        view?.showProgress(requestType)
        requestDisposable = userRestService.getListNotification(limit, page)
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                { response: NotificationResponse ->handleResponse(response) },
                { error: Throwable -> handleResponseError(error) }
            )
        compositeDisposable.add(requestDisposable!!)
    }

    override fun readNotification(id: String) {
        view?.showProgress()
        requestDisposable = userRestService.getReadNotification(id = id)
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                { response: NotificationDetailResponse ->handleReadResponse(response, id) },
                { error: Throwable -> handleResponseError(error) }
            )
        // requestDisposable keeps only the latest call, but each call is also added to
        // compositeDisposable.
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handleReadResponse(response: NotificationDetailResponse, id: String) {
        view?.hideProgress()
        if (response.code == 200) {
            view?.readNotificationSuccess(id)
        } else {
            view?.onError(response.msg)
        }
    }

    private fun handleResponse(response: NotificationResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            view?.showData(response.data, requestType)
            view?.onSetLoadingState(false)
        } else {
            view?.onError(response.msg)
        }
    }

}
