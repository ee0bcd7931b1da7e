/*
 * Declares the attach, detach and unsubscribe lifecycle that presenters implement.
 */
package jp.dortetec.pirago.commons.base.mvp

interface Presenter<in V : MVPView> {
    fun attachView(view: V)
    fun detachView()
    fun unSubscribe()
}
