/*
 * Builds the friends request from BaseListPresenter's page and limit, runs it on the io scheduler
 * and handles the result on the main thread. The view hears the request type twice, once for
 * progress and once in showData. The subscription is added to compositeDisposable, and failures go
 * to handleResponseError.
 */
package jp.dortetec.pirago.view.friends

import jp.dortetec.pirago.commons.api.response.PairingResponse
import jp.dortetec.pirago.commons.base.list.BaseListPresenter

class FriendsPresenter : BaseListPresenter<FriendsContract.View>(), FriendsContract.Presenter {

    override fun request() {
        view?.showProgress(getRequestType())

        val param = mutableMapOf<String, String>()

        param["page"] = "${getPage()}"
        param["limit"] = "${getLimit()}"

        requestDisposable = userRestService.getFriends(param)
            .subscribeOn(ioThread).observeOn(mainThread)
            .subscribe({ response: PairingResponse ->
                handleResponse(response)
            }, { error: Throwable ->
                handleResponseError(error)
            })
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handleResponse(response: PairingResponse) {
        view?.hideProgress()
        // Only code 200 delivers data and clears the loading flag; any other code shows its
        // message, and hideProgress has already run in either case.
        if (response.code == 200) {
            view?.showData(response.data, getRequestType())
            view?.onSetLoadingState(false)
        } else {
            view?.onError(response.msg)
        }
    }
}
