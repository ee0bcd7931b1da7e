/*
 * Defines the paged-list contract: presenters issue initial, refresh and load-more requests, and
 * views receive each response through the matching callback or through showData together with its
 * request type.
 */
package jp.dortetec.pirago.commons.base.list

import jp.dortetec.pirago.commons.base.mvp.MVPView

interface BaseListContract {

    interface View<T, D> : MVPView {

        fun onInitialDataFinished(response: D)

        fun onRefreshDataFinished(response: D)

        fun onLoadMoreDataFinished(response: D)

        fun onSetLoadingState(state: Boolean)

        fun handlerEndOfList(response: D)

        fun showData(response: D?, requestType: Int)

    }

    interface Presenter {

        fun initRequest()

        fun loadMoreRequest()

        fun refreshRequest()

        fun request()

        fun unSubscribe()
    }
}
