/*
 * Uploads a photo with its form fields through the user REST service and reports the result to the
 * attached view. Progress is shown first and hidden once a response body arrives.
 */
package jp.dortetec.pirago.view.photodetail

import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.util.HashMap

class PhotoDetailPresenter : BasePresenter<PhotoDetailContract.View>(), PhotoDetailContract.Presenter {

    override fun postPhoto(file: MultipartBody.Part, infoMap: HashMap<String, RequestBody>){
        view?.showProgress(0)
        // The request runs on the IO scheduler and results come back on the main thread, so the
        // handlers can update the view directly.
        requestDisposable = userRestService.postPhoto(file, infoMap)
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                { response -> handleResponse(response) },
                { e -> handleResponseError(e) }
            )
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handleResponse(response: BaseResponse) {
        view?.hideProgress()
        // Only code 200 counts as success. Any other code shows the server's message.
        if (response.code == 200) {
            view?.postPhotoSuccess()
        } else {
            view?.onError(response.msg)
        }
    }

}
