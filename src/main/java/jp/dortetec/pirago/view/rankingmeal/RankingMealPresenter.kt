/*
 * Fetches one page of rankings: request() builds query parameters from the inherited page counter
 * and rankingRequest, calls the ranking endpoint on the IO scheduler and hands the result to
 * handleResponse on the main thread, which shows the data or the server message.
 */
package jp.dortetec.pirago.view.rankingmeal

import jp.dortetec.pirago.commons.api.request.RankingRequest
import jp.dortetec.pirago.commons.api.response.RankingResponse
import jp.dortetec.pirago.commons.base.list.BaseListPresenter

class RankingMealPresenter : BaseListPresenter<RankingMealContract.View>(), RankingMealContract.Presenter {
    override fun request() {
        getView()?.showProgress(requestType)

        val map = mutableMapOf<String, String>()
        map["page"] = page.toString()
        map["limit"] = rankingRequest.limit.toString()
        map["type"] = rankingRequest.type
        map["order_by"] = rankingRequest.orderBy
        map["sort_by"] = rankingRequest.sortBy

        requestDisposable = userRestService.getListRanking(map)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe({ response -> handleResponse(response) },
                        { error -> handleResponseError(error) })

        compositeDisposable.add(requestDisposable!!)
    }

    /**
     * Read on every request(), so its fields must be set before calling it.
     */
    var rankingRequest: RankingRequest = RankingRequest()

    private fun handleResponse(response: RankingResponse) {
        // Progress is hidden before the code check so it clears on both success and error.
        getView()?.hideProgress()
        if (200 == response.code) {
            getView()?.showData(response.data, requestType)
            getView()?.onSetLoadingState(false)
        } else {
            getView()?.onError(response.msg)
        }
    }

}
