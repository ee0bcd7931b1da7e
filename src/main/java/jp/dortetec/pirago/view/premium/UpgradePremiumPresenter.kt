/*
 * Runs the premium upgrade screen's requests. Each public method shows progress, runs one user
 * REST call off the main thread and passes the result to a private handlerResponse overload chosen
 * by the response type. A premium update stores the returned user detail in UserManager before
 * notifying the view. The billing list is passed on only when it is not empty. A Stripe secret is
 * handed to the view while progress is still showing.
 */
package jp.dortetec.pirago.view.premium

import jp.dortetec.pirago.commons.api.request.SecretStripeRequest
import jp.dortetec.pirago.commons.api.request.SetPremiumRequest
import jp.dortetec.pirago.commons.api.response.ListBillingResponse
import jp.dortetec.pirago.commons.api.response.SecretStripeResponse
import jp.dortetec.pirago.commons.api.response.UserDetailResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter
import jp.dortetec.pirago.commons.manager.UserManager

class UpgradePremiumPresenter : BasePresenter<UpgradePremiumContract.View>(), UpgradePremiumContract.Presenter {
    override fun setPremium(request: SetPremiumRequest) {
        view?.showProgress(0)
        // Which handlerResponse overload runs is decided at compile time from the response type
        // this service call emits.
        requestDisposable = userRestService.setPremium(request)
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                { response -> handlerResponse(response) },
                { e -> handleResponseError(e) }
            )
        compositeDisposable.add(requestDisposable!!)
    }

    override fun getListBilling() {
        view?.showProgress(0)
        requestDisposable = userRestService.getListBilling()
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                { response -> handlerResponse(response) },
                { e -> handleResponseError(e) }
            )
        compositeDisposable.add(requestDisposable!!)
    }

    override fun getSecretStripe(request: SecretStripeRequest) {
        view?.showProgress(0)
        requestDisposable = userRestService.getSecretStripe(request)
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                { response -> handlerResponse(response) },
                { e -> handleResponseError(e) }
            )
    }

    private fun handlerResponse(response: UserDetailResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            // The shared user detail is already updated by the time setPremiumSuccess runs on the
            // view.
            UserManager.setUserDetail(userDetail = response.data)
            view?.setPremiumSuccess()
        } else {
            view?.onError(response.msg)
        }
    }

    private fun handlerResponse(response: SecretStripeResponse) {
        // Progress is hidden only on failure. On success the view receives the secret, which may
        // be null, with the indicator still shown.
        if (response.code == 200) {
            view?.getSecretStripeSuccess(response.data)
        } else {
            view?.hideProgress()
            view?.onError(response.msg)
        }
    }

    private fun handlerResponse(response: ListBillingResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            val data = response.data
            // A 200 reply with an empty list is still reported as an error, using the server's
            // message.
            if (data.isNotEmpty()) {
                view?.getListSkuDetail(data)
            } else {
                view?.onError(response.msg)
            }

        } else {
            view?.onError(response.msg)
        }
    }
}
