/*
 * Sends an UpdateActionRequest through userRestService and reports the outcome to the attached
 * SubExerciseContract.View. The call is made on the IO scheduler and observed on the main one, so
 * view callbacks happen on the main thread. A response ends progress and is judged by its code,
 * while a failed call goes to handleResponseError.
 */
package jp.dortetec.pirago.view.subexercise

import jp.dortetec.pirago.commons.api.request.UpdateActionRequest
import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter

class SubExercisePresenter : BasePresenter<SubExerciseContract.View>(), SubExerciseContract.Presenter {

    override fun addAction(request: UpdateActionRequest) {
        // Progress is shown before subscribing. Only the success path in handlerResponse hides it
        // here.
        view?.showProgress(0)
        requestDisposable = userRestService.updateActionCalendar(request)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe(
                        {
                            handlerResponse(it)
                        },
                        {
                            handleResponseError(it)
                        }
                )
        // Keeping the subscription in compositeDisposable lets it be cleared together with the
        // presenter's other work.
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handlerResponse(response: BaseResponse) {
        view?.hideProgress()
        // Only code 200 counts as success. Any other code shows the server's msg through onError,
        // for example 400 with its message.
        if (response.code == 200) {
            view?.addActionSuccess()
        } else {
            view?.onError(response.msg)
        }
    }

}
