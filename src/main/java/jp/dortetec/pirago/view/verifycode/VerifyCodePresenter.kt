/*
 * Sends the OTP verify, OTP resend and login requests on ioThread, handles each reply on
 * mainThread and turns it into a View callback. Every request shows progress first, and every
 * handler hides it before it reads the result. Verify and resend succeed only with code 200. Login
 * succeeds only when the reply carries a non-blank access token, whatever its code. Failed
 * requests go to handleResponseError.
 */
package jp.dortetec.pirago.view.verifycode

import android.content.Context
import io.reactivex.functions.Consumer
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.request.LoginRequest
import jp.dortetec.pirago.commons.api.request.OTPRequest
import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.api.response.LoginResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter
import jp.dortetec.pirago.commons.extensions.msError
import jp.dortetec.pirago.commons.manager.UserManager

class VerifyCodePresenter : BasePresenter<VerifyCodeContract.View>(), VerifyCodeContract.Presenter {
    override fun verifyCode(otp: String, email: String) {
        val otpRequest = OTPRequest().apply {
            this.otp = otp
            this.email = email
        }

        view?.showProgress(0)
        requestDisposable =
            userRestService.verifyCode(otpRequest).subscribeOn(ioThread)
                .observeOn(mainThread).subscribe(Consumer {
                    handlerResponse(it)
                }, Consumer {
                    handleResponseError(it)
                })
        // requestDisposable is replaced by every request, so compositeDisposable is what holds all of
        // them for disposal.
        compositeDisposable.add(requestDisposable!!)
    }

    override fun resendCode(email: String) {
        val otpRequest = OTPRequest().apply {
            this.email = email
            // A resend needs only the email, so otp is cleared.
            otp = null
        }

        view?.showProgress(0)
        requestDisposable =
            userRestService.resendCode(otpRequest).subscribeOn(ioThread)
                .observeOn(mainThread).subscribe(Consumer {
                    handlerResendResponse(it)
                }, Consumer {
                    handleResponseError(it)
                })
        compositeDisposable.add(requestDisposable!!)
    }

    override fun login(context: Context, loginRequest: LoginRequest) {
        view?.showProgress(0)
        // Sets the password-grant fields on the caller's own request object, which is changed in
        // place.
        loginRequest.grantType = "password"
        loginRequest.clientId = "YOUR_CLIENT_ID"
        loginRequest.clientSecret = "YOUR_CLIENT_SECRET"
        loginRequest.scope = "*"
        // The device's FCM token from UserManager is sent along with the login.
        loginRequest.fcmToken = UserManager.getFcmToken()
        requestDisposable = userRestService.login(loginRequest).subscribeOn(ioThread)
            .observeOn(mainThread).subscribe(Consumer {
                // The argument types pick the LoginResponse overload of handlerResponse here;
                // verifyCode's BaseResponse goes to the other overload.
                handlerResponse(it,context)
            }, Consumer {
                handleResponseError(it)
            })
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handlerResponse(response: BaseResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            view?.verifyCodeSuccess()
        } else {
            view?.onError(
                response.msg
            )
        }
    }
    private fun handlerResendResponse(response: BaseResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            view?.resendCodeSuccess()
        }else{
            view?.onError(
                response.msg
            )
        }
    }
    private fun handlerResponse(response: LoginResponse,context: Context) {
        view?.hideProgress()
        val loginData = response.data
        // A null data object also counts as blank, because isNullOrBlank is true for null.
        if (loginData?.accessToken.isNullOrBlank()) {
            // Example: code 401 gives the str_info_incorrect text, while code 200 with no token
            // gives whatever msError derives from 200.
            val message: String = when {
                response.code != 200 -> context.getString(
                    R.string.str_info_incorrect
                )
                else -> response.code.msError()
            }
            view?.onError(
                message
            )
        } else {
            // Saved before loginSuccess, so the login data is already stored when the view moves
            // on to Home.
            UserManager.setLoginData(loginData)
            view?.loginSuccess()
        }
    }
}
