package jp.dortetec.pirago.view.addthread

import java.util.HashMap

import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter

import okhttp3.MultipartBody
import okhttp3.RequestBody

class AddThreadPresenter : BasePresenter<AddThreadContract.View>(), AddThreadContract.Presenter {

    override fun addThread(file: MultipartBody.Part?, infoMap: HashMap<String, RequestBody>) {
        view?.showProgress(0)
        // Network work runs on ioThread. Results are delivered on mainThread so the view
        // callbacks can touch the UI.
        requestDisposable = userRestService.addThread(file, infoMap)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    handleResponse(response)
                }, { e ->
                    handleResponseError(e)
                })
        // requestDisposable only holds the latest call, and compositeDisposable keeps every
        // subscription so earlier ones can still be disposed together.
        compositeDisposable.add(requestDisposable!!)
    }

    override fun updateThread(file: MultipartBody.Part?, infoMap: HashMap<String, RequestBody>) {
        view?.showProgress(0)
        requestDisposable = userRestService.updateThread(file, infoMap)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    handleResponse(response)
                }, { e ->
                    handleResponseError(e)
                })
        compositeDisposable.add(requestDisposable!!)
    }

    /**
     * Hides progress before reporting, so it stops on both outcomes. Only code 200 counts as
     * success; any other code shows the server's msg.
     */
    private fun handleResponse(response: BaseResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            view?.addThreadSuccess()
        } else {
            view?.onError(response.msg)
        }
    }
}
