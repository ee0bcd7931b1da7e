/*
 * Loads one page of friends for the select-friend list. request reports its request type to the
 * view as the progress type, sends page and limit from BaseListPresenter, and delivers the reply
 * on the main thread; a 200 passes the data to showData under that same type and clears the
 * loading state, while any other code shows the server message.
 */
package jp.dortetec.pirago.view.selectfriend

import jp.dortetec.pirago.commons.api.response.PairingResponse
import jp.dortetec.pirago.commons.base.list.BaseListPresenter

class SelectFriendPresenter : BaseListPresenter<SelectFriendContract.View>(), SelectFriendContract.Presenter {
    override fun request() {
        getView()?.showProgress(getRequestType())
        val params: MutableMap<String, String> = LinkedHashMap()
        params["page"] = getPage().toString()
        params["limit"] = getLimit().toString()

        requestDisposable = this.userRestService
                .getFriends(params)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response -> handleResponse(response) },
                        { e -> handleResponseError(e) })

        compositeDisposable.add(requestDisposable!!)
    }

    private fun handleResponse(response: PairingResponse) {
        getView()?.hideProgress()
        if (response.code == 200) {
            getView()?.showData(response.data, getRequestType())
            getView()?.onSetLoadingState(false)
        } else {
            getView()?.onError(response.msg)
        }
    }
}
