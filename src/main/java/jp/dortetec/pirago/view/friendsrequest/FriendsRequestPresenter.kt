/*
 * Loads pages of friend requests and sends accept or reject confirmations over the REST service,
 * with network work on the IO thread and results on the main thread. request builds the page and
 * limit parameters from the base list presenter's state. A response with code 200 reaches the view
 * through showData or confirmFriendSuccess; any other code shows the response message.
 */
package jp.dortetec.pirago.view.friendsrequest

import io.reactivex.functions.Consumer
import jp.dortetec.pirago.commons.api.request.ConfirmFriendRequest
import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.api.response.PairingResponse
import jp.dortetec.pirago.commons.base.list.BaseListPresenter

class FriendsRequestPresenter : BaseListPresenter<FriendsRequestContract.View>(), FriendsRequestContract.Presenter {

    override fun request() {
        // The view receives the current request type, so only an initial load shows progress.
        view?.showProgress(requestType)

        val data = mutableMapOf<String, String>()
        data["page"] = page.toString()
        data["limit"] = limit.toString()

        requestDisposable = userRestService.getFriendsRequest(data)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe(Consumer<PairingResponse> {
                    handleResponse(it)
                }, { error ->
                    handleResponseError(error)
                })

        // `requestDisposable` is reassigned on each call, so every subscription is added to
        // `compositeDisposable` to keep it disposable.
        compositeDisposable.add(requestDisposable!!)
    }

    override fun confirmFriend(uID: String, request: ConfirmFriendRequest) {
        // Uses type 0 so the view shows the same progress as it does for an initial load.
        view?.showProgress(0)

        requestDisposable = userRestService.confirmRequest(request)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe(Consumer<BaseResponse> {
                    // isConfirm was set from an Int in the fragment, so toInt turns it back into
                    // the status that the view records.
                    handlerConfirmResponse(uID, request.isConfirm.toInt(), it)
                }, { error ->
                    handleResponseError(error)
                })

        compositeDisposable.add(requestDisposable!!)
    }

    private fun handleResponse(response: PairingResponse) {
        // Progress is hidden before the code is checked, so it also ends on a non-200 reply.
        view?.hideProgress()
        if (response.code == 200) {
            view?.showData(response.data, requestType)
            // Only a successful reply clears the loading flag; the view passes it back to
            // setLoading.
            view?.onSetLoadingState(false)
        } else {
            view?.onError(response.msg)
        }
    }

    private fun handlerConfirmResponse(uID: String, statusConfirm: Int, response: BaseResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            view?.confirmFriendSuccess(uID, statusConfirm)
        } else {
            view?.onError(response.msg)
        }
    }

}
