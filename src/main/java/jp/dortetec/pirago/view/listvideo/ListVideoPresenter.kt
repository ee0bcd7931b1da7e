/*
 * Loads one page of tutorial videos for a category and hands it to the list view. `request` shows
 * progress, runs the call on the io scheduler and delivers the result on the main thread.
 * `handleResponse` then shows the data or reports the server message.
 */
package jp.dortetec.pirago.view.listvideo

import jp.dortetec.pirago.commons.api.response.VideoResponse
import jp.dortetec.pirago.commons.base.list.BaseListPresenter

class ListVideoPresenter : BaseListPresenter<ListVideoContract.View>(), ListVideoContract.Presenter {

    /**
     * Category sent with every request. Set it before calling `request`; it stays 0 if never
     * assigned.
     */
    var categoryId: Int = 0

    override fun request() {
        view?.showProgress(getRequestType())
        requestDisposable = userRestService.getTutorials(
            getLimit(),
            getPage(),
            categoryId
        ).subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                { response -> handleResponse(response) },
                { e -> handleResponseError(e) }
            )

        // Registering the subscription lets the base presenter's composite dispose it along with
        // the others.
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handleResponse(response: VideoResponse) {
        view?.hideProgress()
        // Only code 200 counts as success. Any other code goes to `onError` with the server's
        // message, even though the call itself completed.
        if (response.code == 200) {
            view?.showData(response.data, getRequestType())
            view?.onSetLoadingState(false)
        } else {
            view?.onError(response.msg)
        }
    }

}
