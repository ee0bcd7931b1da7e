/*
 * Loads one page of the ranking list. request() builds query parameters from rankingRequest and
 * the inherited page counter, then calls the ranking endpoint off the main thread. handleResponse
 * passes the result to the view.
 */
package jp.dortetec.pirago.view.rankingbeforeafter

import io.reactivex.functions.Consumer
import jp.dortetec.pirago.commons.api.request.RankingRequest
import jp.dortetec.pirago.commons.api.response.RankingResponse
import jp.dortetec.pirago.commons.base.list.BaseListPresenter

class RankingBeforeAfterPresenter : BaseListPresenter<RankingBeforeAfterContract.View>(), RankingBeforeAfterContract.Presenter {

    /**
     * Callers set limit, type, order and sort here before calling request(); each call reads the
     * current values.
     */
    var rankingRequest: RankingRequest = RankingRequest()


    override fun request() {
        view?.showProgress(requestType)
        val param = LinkedHashMap<String, String>()
        param["page"] = page.toString()
        param["limit"] = rankingRequest.limit.toString()
        param["type"] = rankingRequest.type
        param["order_by"] = rankingRequest.orderBy
        param["sort_by"] = rankingRequest.sortBy

        // The subscription is stored and added to compositeDisposable, so it is disposed with the
        // presenter's other requests. Failures go to the inherited error handler.
        requestDisposable = userRestService.getListRanking(param).subscribeOn(ioThread).observeOn(mainThread)
            .subscribe(Consumer<RankingResponse> { handleResponse(it) }, Consumer { error ->
                handleResponseError(
                    error
                )
            })
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handleResponse(response: RankingResponse) {

        view?.hideProgress()
        // Only a body code of 200 counts as success; any other code shows msg. The progress
        // indicator is hidden in both cases.
        if (response.code == 200) {
            view?.showData(response.data, requestType)
            view?.onSetLoadingState(false)
        } else view?.onError(response.msg)

    }


}
