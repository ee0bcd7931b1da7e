/*
 * Signs a user in: getLogin builds a password-grant login request, runs it on the IO scheduler and
 * hands the reply to handlerResponse on the main thread, or any failure to handleError. A reply
 * with an access token is stored in UserManager.loginData, which MainActivity.flowShowScreen reads
 * to choose the home screen. Every other outcome becomes a message for the view.
 */
package jp.dortetec.pirago.view.login

import android.content.Context

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.request.LoginRequest
import jp.dortetec.pirago.commons.api.response.LoginResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter
import jp.dortetec.pirago.commons.extensions.errorCode
import jp.dortetec.pirago.commons.extensions.msError
import jp.dortetec.pirago.commons.manager.UserManager

class LoginPresenter : BasePresenter<LoginContract.View>(), LoginContract.Presenter {

    override fun getLogin(context: Context, email: String, password: String) {
        view?.showProgress(0)
        val request = LoginRequest()
        request.userName = email
        request.password = password
        request.grantType = "password"
        request.clientId = "2"
        request.clientSecret = "YOUR_CLIENT_SECRET"
        request.scope = "*"
        request.fcmToken = UserManager.fcmToken

        // The disposable is kept in requestDisposable and also added to compositeDisposable, so
        // the !! below relies on subscribe having just assigned it.
        requestDisposable = userRestService.login(request)
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe({ response ->
                handlerResponse(response, context)
            }, { error ->
                handleError(context, error)
            })
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handlerResponse(login: LoginResponse, context: Context) {
        view?.hideProgress()
        val accessToken = login.data?.accessToken
        // A reply without a usable token is a failure whatever its code. 422 goes to
        // registerVerifyFail and skips onError because that branch yields null, and even a 200 is
        // mapped to a message through msError.
        if (accessToken.isNullOrBlank()) {
            val msError = when (login.code) {
                422 -> {
                    view?.registerVerifyFail(login.msg)
                    null
                }
                200 -> login.code.msError()
                else -> context.getString(R.string.str_info_incorrect)
            }
            msError?.let {
                view?.onError(msError)
            }
        } else {
            UserManager.loginData = login.data
            view?.loginSuccess(login)
        }
    }

    private fun handleError(context: Context, error: Throwable?, needHideProgress: Boolean = true) {
        if (needHideProgress) {
            view?.hideProgress()
        }
        // 400 and 401 share the wrong-credentials text, any other code goes through msError, and a
        // failure with no code reaches onError as null.
        val msError = when (val code = error?.errorCode()) {
            401, 400 -> {
                context.getString(R.string.str_info_incorrect)
            }
            else -> {
                code?.msError()
            }
        }
        view?.onError(msError)
    }
}
