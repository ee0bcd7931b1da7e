/*
 * Runs the password change and password recovery requests for a view and reports each outcome back
 * to it. Each public call shows progress, sends its request on the io scheduler, and handles the
 * reply on the main scheduler. The reply is tagged with a PasswordType so one handler can serve
 * both calls. handleResponse hides progress first, then turns a 200 code into the matching success
 * callback and any other code into onError with the server message. Stream errors go to
 * handleResponseError instead. Every view call is null-safe, so with no view attached it does
 * nothing.
 */
package jp.dortetec.pirago.view.password

import io.reactivex.functions.Consumer

import jp.dortetec.pirago.commons.api.request.ChangePasswordRequest
import jp.dortetec.pirago.commons.api.request.RecoverPasswordRequest
import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter

class PasswordPresenter: BasePresenter<PasswordContract.View>(), PasswordContract.Presenter {

    override fun changePwd(oldPwd: String, newPwd: String) {
        view?.showProgress()

        var request = ChangePasswordRequest(oldPwd, newPwd)
        requestDisposable = userRestService.changePassword(request)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe(Consumer {
                        response ->  handleResponse(response, PasswordType.CHANGE_PASSWORD)
                }, Consumer { error -> handleResponseError(error) })

        // Both calls overwrite the same requestDisposable field, but the composite keeps every
        // subscription added here.
        compositeDisposable.add(requestDisposable!!)
    }
    override fun forgotPwd(email: String) {
        view?.showProgress()

        var request = RecoverPasswordRequest(email)

        requestDisposable = userRestService.recoverPassword(request)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe(Consumer {
                        response ->  handleResponse(response, PasswordType.RECOVER_PASSWORD)
                }, Consumer { error -> handleResponseError(error) })

        compositeDisposable.add(requestDisposable!!)
    }

    private fun handleResponse(response: BaseResponse, reqType: PasswordType) {
        view?.hideProgress()

        // Only code 200 counts as success, so a recovery reply with code 400 reaches onError with
        // its msg, not sentEmailSuccess.
        if (response.code == 200)
            when(reqType) {
                PasswordType.CHANGE_PASSWORD -> {
                    view?.changePwdSuccess()
                }
                PasswordType.RECOVER_PASSWORD -> {
                    view?.sentEmailSuccess()
                }
            }
        else
            view?.onError(response.msg)
    }
}
