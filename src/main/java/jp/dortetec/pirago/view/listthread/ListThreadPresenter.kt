/*
 * Loads pages of threads and sends likes through userRestService. Each call runs on ioThread and
 * delivers its result on mainThread to the attached view. request builds its query from the
 * inherited page and limit plus orderBy and search. Both calls store their subscription in
 * requestDisposable and add it to compositeDisposable. A response with code 200 goes to the view's
 * success method, any other code goes to onError with its msg, and stream failures go to
 * handleResponseError.
 */
package jp.dortetec.pirago.view.listthread

import jp.dortetec.pirago.commons.api.request.LikeRequest
import jp.dortetec.pirago.commons.api.response.LikeResponse
import jp.dortetec.pirago.commons.api.response.ListThreadResponse
import jp.dortetec.pirago.commons.base.list.BaseListPresenter

class ListThreadPresenter : BaseListPresenter<ListThreadContract.View>(), ListThreadContract.Presenter {
    /**
     * Set both before calling request; they are sent as they are, empty strings included.
     */
    var orderBy = ""
    var search = ""

    override fun request() {
        // requestType tells the view which kind of load this is.
        view?.showProgress(requestType)

        val params = mutableMapOf<String, String>()
        params["page"] = page.toString()
        params["limit"] = limit.toString()
        params["order_by"] = orderBy
        params["search"] = search

        requestDisposable =
            userRestService.getListThread(params)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({
                    handleResponse(it)
                }, {
                    handleResponseError(it)
                })
        // The !! cannot fail here because requestDisposable was just assigned.
        compositeDisposable.add(requestDisposable!!)
    }

    override fun postLike(id: Int) {
        val request = LikeRequest()
        request.id = id
        // This overwrites requestDisposable, so after a like it refers to the like call, while
        // both subscriptions stay in compositeDisposable.
        requestDisposable =
            userRestService.postLike(request)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({
                    // id is passed along so the view knows which thread the like result belongs
                    // to.
                    handlerLikeResponse(id, it)
                }, {
                    handleResponseError(it)
                })
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handleResponse(response: ListThreadResponse) {
        // Progress is hidden before the code check, so both success and a non-200 reply clear it.
        view?.hideProgress()
        if (response.code == 200) {
            view?.showData(response.data, requestType)
            view?.onSetLoadingState(false)

        } else {
            view?.onError(response.msg)
        }
    }

    private fun handlerLikeResponse(id: Int, response: LikeResponse) {
        if (response.code == 200) {
            view?.postLikeSuccess(id, response.data)
        } else {
            view?.onError(response.msg)
        }
    }
}
