/*
 * Loads pages of friend search results and sends confirm or new friend requests through the user
 * REST service. Each call shows progress, runs on the I/O thread and returns to the main thread.
 * There a handler hides progress and either updates the view on code 200 or shows the server
 * message.
 */
package jp.dortetec.pirago.view.addfriend

import jp.dortetec.pirago.commons.api.request.ConfirmFriendRequest
import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.api.response.PairingResponse
import jp.dortetec.pirago.commons.base.list.BaseListPresenter

class AddFriendPresenter : BaseListPresenter<AddFriendContract.View>(), AddFriendContract.Presenter {
    /**
     * Sent as the search parameter on every page request, and still sent when left empty.
     */
    var search: String = ""

    override fun request() {

        getView()?.showProgress(getRequestType())

        // Paging comes from the base presenter's page and limit, sent as strings alongside the
        // search text.
        val map = mutableMapOf<String, String>()
        map["page"] = page.toString()
        map["limit"] = limit.toString()
        map["search"] = search

        requestDisposable = userRestService.searchFriends(map)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    handleResponse(response)
                }, { e ->
                    handleResponseError(e)
                })
        

        // Each request overwrites requestDisposable, so adding it to the composite keeps earlier
        // subscriptions disposable too.
        compositeDisposable.add(requestDisposable!!)
    }

    override fun confirmFriend(uID: String, request: ConfirmFriendRequest) {

        getView()?.showProgress(0)

        requestDisposable = userRestService.confirmRequest(request)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    handlerConfirmResponse(uID, request.isConfirm.toInt(), response)
                }, { e ->
                    handleResponseError(e)
                })
        

        compositeDisposable.add(requestDisposable!!)
    }

    override fun sendFriendRequest(uID: String, email: String) {

        val request = ConfirmFriendRequest()
        request.email = email

        getView()?.showProgress(0)

        requestDisposable = userRestService.sendFriendRequest(request)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    handlerResponse(uID, response)
                }, { e ->
                    handleResponseError(e)
                })
        

        compositeDisposable.add(requestDisposable!!)
    }

    private fun handleResponse(response: PairingResponse) {
        getView()?.hideProgress()
        // Any code other than 200 counts as failure and only the message is shown; transport
        // errors go to handleResponseError instead.
        if (response.code == 200) {
            getView()?.showData(response.data, getRequestType())
            getView()?.onSetLoadingState(false)
        } else {
            getView()?.onError(response.msg)
        }
    }

    private fun handlerResponse(uID: String, response: BaseResponse) {
        getView()?.hideProgress()
        if (response.code == 200) {
            getView()?.sendFriendSuccess(uID)
        } else {
            getView()?.onError(response.msg)
        }
    }

    private fun handlerConfirmResponse(uID: String, statusConfirm: Int, response: BaseResponse) {
        getView()?.hideProgress()
        if (response.code == 200) {
            getView()?.confirmFriendSuccess(uID, statusConfirm)
        } else {
            getView()?.onError(response.msg)
        }
    }
}
