/*
 * Loads the attribute data and the full body attribute set, and saves a chosen avatar, each
 * through userRestService. Every request shows progress, runs on ioThread, delivers on mainThread
 * and is added to compositeDisposable. Each emitted response goes to one of three handlerResponse
 * overloads. The overload hides progress, then either calls the matching success callback for code
 * 200 or passes the server message to onError. Stream errors go to handleResponseError.
 */
package jp.dortetec.pirago.view.avatar

import jp.dortetec.pirago.commons.api.request.SetAvatarRequest
import jp.dortetec.pirago.commons.api.response.AttributesResponse
import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.api.response.BodyAttributesResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter

class SettingAvatarPresenter : BasePresenter<SettingAvatarContract.View>(), SettingAvatarContract.Presenter {
    override fun getAttributes() {
        // The 0 argument goes to showProgress unchanged, and this file calls hideProgress only
        // inside the handlerResponse overloads.
        view?.showProgress(0)
        requestDisposable = userRestService.getAttributes()
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    handlerResponse(response)
                }, { e ->
                    handleResponseError(e)
                })
        // requestDisposable is overwritten by each call, so compositeDisposable is what keeps all
        // three subscriptions reachable for disposal.
        compositeDisposable.add(requestDisposable!!)
    }

    override fun getAllBody() {
        view?.showProgress(0)
        requestDisposable = userRestService.getAllBody()
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    handlerResponse(response)
                }, { e ->
                    handleResponseError(e)
                })
        compositeDisposable.add(requestDisposable!!)
    }

    override fun setAvatar(request: SetAvatarRequest) {
        view?.showProgress(0)
        requestDisposable = userRestService.setAvatar(request)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    handlerResponse(response)
                }, { e ->
                    handleResponseError(e)
                })
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handlerResponse(response: AttributesResponse) {
        view?.hideProgress()
        // Only an exact 200 counts as success, so a response with code 201 still ends in onError
        // with its msg.
        if (response.code == 200) {
            view?.getAttributesSuccess(response.data)
        } else {
            view?.onError(response.msg)
        }
    }

    private fun handlerResponse(response: BodyAttributesResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            view?.getAllBodySuccess(response.data)
        } else {
            view?.onError(response.msg)
        }
    }

    /**
     * A plain BaseResponse carries no payload here, so only the status code is checked before
     * setAvatarSuccess.
     */
    private fun handlerResponse(response: BaseResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            view?.setAvatarSuccess()
        } else {
            view?.onError(response.msg)
        }
    }
}
