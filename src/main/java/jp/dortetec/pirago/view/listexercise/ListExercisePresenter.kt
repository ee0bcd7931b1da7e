/*
 * Fetches the exercise list for ListExerciseFragment. It shows progress and runs the request off
 * the main thread, then hides progress and passes on the data for code 200, or the msg as an error
 * otherwise.
 */
package jp.dortetec.pirago.view.listexercise

import jp.dortetec.pirago.commons.api.response.ListExerciseResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter

class ListExercisePresenter : BasePresenter<ListExerciseContract.View>(), ListExerciseContract.Presenter {

    override fun getListExercise() {
        view?.showProgress(0)
        requestDisposable = userRestService.getListExercise()
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe({ handlerResponse(it) }, { e -> handleResponseError(e) })
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handlerResponse(response: ListExerciseResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            view?.getListExerciseSuccess(response.data)
        } else {
            view?.onError(response.msg)
        }
    }
}
