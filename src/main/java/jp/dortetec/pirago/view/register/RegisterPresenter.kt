/*
 * Submits a registration request off the main thread and turns the reply into a view callback.
 * registerUser shows progress, keeps the request, subscribes on the io scheduler and delivers on
 * the main one, so the handlerResponse overloads can touch the view directly. Which overload runs
 * depends on the type the register call emits.
 */
package jp.dortetec.pirago.view.register

import android.content.Context
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.request.RegisterRequest
import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.api.response.LoginResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter
import jp.dortetec.pirago.commons.extensions.msError
import jp.dortetec.pirago.commons.manager.UserManager

class RegisterPresenter : BasePresenter<RegisterContract.View>(), RegisterContract.Presenter {
    var request = RegisterRequest()

    override fun registerUser(context: Context, request: RegisterRequest) {
        getView()?.showProgress(0)
        this.request = request
        requestDisposable = this.userRestService
            .register(request)
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe({ response -> handlerResponse(response, context) },
                { e -> handleResponseError(e) })

        compositeDisposable.add(requestDisposable!!)
    }

    private fun handlerResponse(response: LoginResponse, context: Context) {
        getView()?.hideProgress()
        // A missing or blank token counts as failure: a non-200 code shows the generic
        // incorrect-info text, while a 200 without a token falls back to msError for that code.
        if (response.data?.accessToken.isNullOrBlank()) {
            val msg =
                if (response.code != 200) context.getString(R.string.str_info_incorrect) else response.code.msError()
            getView()?.onError(msg)
        } else {
            UserManager.setLoginData(response.data)
            getView()?.registerSuccess()
        }
    }

    private fun handlerResponse(response: BaseResponse, context: Context) {
        getView()?.hideProgress()
        when (response.code) {
            200 -> {
                getView()?.registerSuccess()
            }
            // 422 must stay above the 400..499 range, since when takes the first match; it
            // forwards the server's own message instead of the already-registered text.
            422 -> {
                getView()?.registerVerifyFail(response.msg)
            }
            in 400..499 -> {
                getView()?.onError(context.getString(R.string.msg_email_already))
            }
            else -> {
                getView()?.onError(response.code.msError())
            }
        }
    }

}
