/*
 * Lists the callbacks presenters use to report errors, progress and empty states.
 */
package jp.dortetec.pirago.commons.base.mvp

interface MVPView {

    fun onError(message: String?)
    fun hideProgress()
    fun showProgress(type: Int? = 0)
    fun showEmpty()
    fun onException(error: Exception)
}
