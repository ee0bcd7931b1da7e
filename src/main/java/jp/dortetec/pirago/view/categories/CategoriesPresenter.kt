/*
 * Fetches categories on ioThread and delivers the result on mainThread. The subscription is kept
 * in compositeDisposable, and stream failures go to handleResponseError.
 */
package jp.dortetec.pirago.view.categories

import jp.dortetec.pirago.commons.api.response.CategoriesResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter

class CategoriesPresenter : BasePresenter<CategoriesContract.View>(),
    CategoriesContract.Presenter {

    override fun getCategories() {
        view?.showProgress(0)
        requestDisposable = userRestService.getCategories()
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe({ handlerResponse(it) }, { e -> handleResponseError(e) })
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handlerResponse(response: CategoriesResponse) {
        // Progress is hidden before the code check, so either branch ends loading. Code 200 counts
        // as success; any other code shows msg.
        view?.hideProgress()
        if (response.code == 200) {
            view?.getCategoriesSuccess(response)
        } else {
            view?.onError(response.msg)
        }
    }
}
