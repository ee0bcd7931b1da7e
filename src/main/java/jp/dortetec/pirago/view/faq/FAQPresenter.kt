/*
 * Requests FAQ pages from userRestService with the base presenter's limit and page plus a search
 * string. The call runs on the IO thread, and the answer is delivered on the main thread to the
 * attached view.
 */
package jp.dortetec.pirago.view.faq

import jp.dortetec.pirago.commons.api.response.FAQResponse
import jp.dortetec.pirago.commons.base.list.BaseListPresenter

class FAQPresenter : BaseListPresenter<FAQContract.View>(), FAQContract.Presenter {

    var search = ""

    override fun request() {
        view?.showProgress(requestType)
        requestDisposable = userRestService.getListFAQ(
            limit, page, search
        )
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                {
                    handleResponse(it)
                },
                {
                    handleResponseError(it)
                }
            )
        // Stored so unSubscribe can cancel it.
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handleResponse(response: FAQResponse) {
        view?.hideProgress()
        // Only code 200 passes data on, with the current requestType. Any other code goes to
        // onError with the server message.
        if (response.code == 200) {
            view?.showData(response.data, requestType)
            view?.onSetLoadingState(false)
        } else {
            view?.onError(response.msg)
        }
    }
}
