/*
 * Tracks paging state for list screens and turns initial, refresh and load-more requests into a
 * page number and a request-type code before calling request(). Initial and refresh reset page to
 * AppConstants.DEFAULT_PAGE, while load-more increments it and is skipped while isLoading is true.
 * The base request() only shows progress and marks the view as loading, and the progress call
 * happens only when a view is attached.
 */
package jp.dortetec.pirago.commons.base.list

import jp.dortetec.pirago.commons.base.mvp.BasePresenter
import jp.dortetec.pirago.commons.constants.AppConstants

abstract class BaseListPresenter<V : BaseListContract.View<*, *>> : BasePresenter<V>(),
    BaseListContract.Presenter {

    /**
     * These JvmName renames keep the generated accessors from clashing on the JVM with the
     * explicit setLoading, getPage, getLimit and getRequestType functions.
     */
    @set:JvmName("assignLoading")
    var isLoading: Boolean = false

    @get:JvmName("pageValue")
    protected var page: Int = AppConstants.DEFAULT_PAGE

    @get:JvmName("limitValue")
    protected var limit: Int = AppConstants.DEFAULT_LIMIT
    // 0 = initial load, 1 = refresh, 2 = load more
    @get:JvmName("requestTypeValue")
    protected var requestType: Int = 0

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    protected fun getPage() = page

    protected fun getLimit() = limit

    protected fun getRequestType() = requestType

    override fun initRequest() {
        this.page = AppConstants.DEFAULT_PAGE
        requestType = 0
        this.request()
    }

    override fun loadMoreRequest() {
        // isLoading changes only through its setter or setLoading, so a caller has to clear it
        // after a response, or every later load-more call is ignored.
        if (!isLoading) {
            getView()?.onSetLoadingState(true)
            // The page is incremented before request(), so request() already sees the next page,
            // e.g. DEFAULT_PAGE becomes DEFAULT_PAGE + 1.
            this.page++
            requestType = 2
            this.request()
        }
    }

    override fun refreshRequest() {
        this.page = AppConstants.DEFAULT_PAGE
        this.requestType = 1
        request()
    }

    override fun request() {

        if (isViewAttached())
            getView()?.showProgress(this.requestType)

        getView()?.onSetLoadingState(true)

    }

    fun getBaseMVPView(): BaseListContract.View<*, *> {

        // Throws NullPointerException when no view is attached or the view has been
        // garbage-collected.
        return getView()!!
    }

    override fun unSubscribe() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }
}
