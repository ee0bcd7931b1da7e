/*
 * Drives the friend-setting screen: each public method shows progress, sends one user REST call,
 * and maps the reply onto the view. A reply with code 200 reaches a success callback. Any other
 * code reaches onError with the response message. Stream errors go to handleResponseError.
 * getFriendSetting and removeFriend share the handlerResponse name, and Kotlin picks the overload
 * from the response type. setFriendSetting has its own handler.
 */
package jp.dortetec.pirago.view.friendsetting

import java.net.HttpURLConnection

import jp.dortetec.pirago.commons.api.request.ConfirmFriendRequest
import jp.dortetec.pirago.commons.api.request.FriendSettingRequest
import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.api.response.DataFriendSettingResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter

/**
 * Each request shows progress, subscribes on ioThread and delivers on mainThread. View calls are
 * skipped while getView() is null.
 */
class FriendSettingPresenter : BasePresenter<FriendSettingContract.View>(), FriendSettingContract.Presenter {

    override fun removeFriend(email: String) {
        getView()?.apply {
            this.showProgress(0)
        }

        // cancelFriend gets a ConfirmFriendRequest that carries only the email. Its reply is
        // handled by the BaseResponse overload, which reports removeFriendSuccess.
        requestDisposable = userRestService.cancelFriend(ConfirmFriendRequest().apply {
            this.email = email
        })
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    handlerResponse(response)
                }, { e ->
                    handleResponseError(e)
                })
        // Each subscription is kept in compositeDisposable, so it stays tracked after the next
        // request overwrites requestDisposable. The !! holds because subscribe has just assigned it.
        compositeDisposable.add(requestDisposable!!)
    }

    override fun getFriendSetting(email: String) {
        getView()?.apply {
            this.showProgress(0)
        }

        // The email goes straight to the service, not wrapped in a request object. The reply
        // matches the DataFriendSettingResponse overload, so the fetched settings reach the view.
        requestDisposable = userRestService.getFriendSetting(email)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    handlerResponse(response)
                }, { e ->
                    handleResponseError(e)
                })
        compositeDisposable.add(requestDisposable!!)
    }

    override fun setFriendSetting(email: String, type: String) {
        getView()?.showProgress(0)

        // type is sent exactly as the caller passed it, with no check here. The reply is routed to
        // settingHandleResponse, so a 200 reports setFriendSettingSuccess instead of
        // removeFriendSuccess.
        requestDisposable = userRestService.setFriendSetting(FriendSettingRequest().apply {
            this.type = type
            this.email = email
        })
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    settingHandleResponse(response)
                }, { e ->
                    handleResponseError(e)
                })
        compositeDisposable.add(requestDisposable!!)
    }


    /**
     * Progress is hidden before the code check, so it clears on both branches. Only exactly 200
     * counts as success; for example, code 201 goes to onError.
     */
    private fun handlerResponse(response: BaseResponse) {
        getView()?.apply {
            this.hideProgress()
        }
        if (HttpURLConnection.HTTP_OK == response.code) {
            getView()?.apply {
                this.removeFriendSuccess()
            }
        } else {
            // Error
            getView()?.apply {
                this.onError(response.msg)
            }
        }
    }

    /**
     * This is the same flow as the BaseResponse handler, except that on 200 it forwards
     * response.data to the view without a null check.
     */
    private fun handlerResponse(response: DataFriendSettingResponse) {
        getView()?.apply {
            this.hideProgress()
        }
        if (HttpURLConnection.HTTP_OK == response.code) {
            getView()?.apply {
                this.getFriendSettingSuccess(response.data)
            }
        } else {
            // Error
            getView()?.apply {
                this.onError(response.msg)
            }
        }
    }

    /**
     * This handler has a different name because a second BaseResponse overload of handlerResponse
     * would clash with the one above.
     */
    private fun settingHandleResponse(response: BaseResponse) {
        getView()?.apply {
            this.hideProgress()
        }
        if (HttpURLConnection.HTTP_OK == response.code) {
            getView()?.apply {
                this.setFriendSettingSuccess()
            }
        } else {
            // Error
            getView()?.apply {
                this.onError(response.msg)
            }
        }
    }
}
