/*
 * Sends contact-us content to the server on ioThread and handles the reply on mainThread,
 * reporting to the attached view. The subscription is stored in requestDisposable and added to
 * compositeDisposable. Stream failures go to handleResponseError, while replies that arrive go to
 * handlerResponse.
 */
package jp.dortetec.pirago.view.contactus

import jp.dortetec.pirago.commons.api.request.ContactUsRequest
import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter

class ContactUsPresenter : BasePresenter<ContactUsContract.View>(), ContactUsContract.Presenter {
    override fun sendContent(content: String) {
        // Passes progress type 0; ContactUsFragment ignores the value.
        view?.showProgress(0)
        val requestBody = ContactUsRequest()
        requestBody.content = content
        requestDisposable = userRestService.postContact(requestBody)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response ->
                    handlerResponse(response)
                }, { error ->
                    handleResponseError(error)
                })
        compositeDisposable.add(requestDisposable!!)
    }

    /**
     * @param response contains status code of response and message error
     * Status code = 200 => Success
     * !=200 => Error
     */
    private fun handlerResponse(response: BaseResponse) {
        view?.hideProgress()
        // Only code 200 counts as success; a reply with code 400, for example, passes response.msg
        // to onError.
        if (response.code == 200){
            view?.sendContentSuccess()
        }else{
            view?.onError(response.msg)
        }
    }
}
