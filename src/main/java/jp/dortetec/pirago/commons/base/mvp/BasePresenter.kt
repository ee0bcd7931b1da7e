/*
 * Gives presenters a weakly held view, RxJava schedulers, a shared CompositeDisposable and a REST
 * service, plus helpers that forward errors to the view. attachView stores a view only when no
 * live one is held, and detachView drops it. After that, getView returns null, as it also does
 * once the view is collected, which is why each view call here uses a null-safe call. unSubscribe
 * disposes the shared composite.
 */
package jp.dortetec.pirago.commons.base.mvp

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

import jp.dortetec.pirago.commons.api.UserRestService
import jp.dortetec.pirago.commons.extensions.messageError

import timber.log.Timber

open class BasePresenter<V : MVPView> : Presenter<V> {

    /**
     * These are open, so subclasses can substitute other schedulers.
     */
    open var mainThread : Scheduler = AndroidSchedulers.mainThread()
    open var ioThread : Scheduler = Schedulers.io()

    var requestDisposable: Disposable? = null

    private var weakReference: WeakReference<V>? = null

    var compositeDisposable: CompositeDisposable = CompositeDisposable()

    var userRestService: UserRestService = UserRestService.getRestService()

    override fun attachView(view: V) {

        if (!isViewAttached()) {
            // An attach made while a live view is held keeps the old view and ignores the new one.
            weakReference = WeakReference(view)
        }
    }

    override fun detachView() {

        weakReference?.clear()
        weakReference = null
    }

    val view: V?
        @JvmName("viewRef") get() = weakReference?.get()

    fun getView(): V? {
        return weakReference?.get()
    }

    fun isViewAttached(): Boolean {

        return weakReference != null && weakReference?.get() != null
    }

    fun checkTokenSession(status: Int?, message: String?): Boolean {
        // Because && binds tighter than ||, this is true when status is -1, or when message equals
        // the fixed string whatever the status is.
        return status != null && status == -1 || "Không tim thấy thông tin tài khoản!" == message
    }

    override fun unSubscribe() {
        if (!compositeDisposable.isDisposed) {
            // A disposed CompositeDisposable disposes anything added to it later right away, so
            // subscriptions added after this call are cancelled as soon as they are added.
            compositeDisposable.dispose()
        }
    }

    fun handleResponseError(
        e: Throwable?,
        needHideProgress: Boolean = true
    ) {

        getView()?.onError(e?.messageError())
        if (needHideProgress)
            getView()?.hideProgress()
        Timber.e(e.toString())
    }

    fun handleResponseError(
        e: Exception?,
        needHideProgress: Boolean = true
    ) {

        // For an argument typed as Exception, Kotlin picks this overload over the Throwable one,
        // so the view receives onException instead of onError.
        e?.let { getView()?.onException(it) }
        if (needHideProgress)
            getView()?.hideProgress()
        // When e is null, e.toString() logs the text "null".
        Timber.e(e.toString())
    }

    fun handleResponseError(
        errorMessage: String?,
        needHideProgress: Boolean = true
    ) {
        getView()?.onError(errorMessage)

        if (needHideProgress) getView()?.hideProgress()
        Timber.e(errorMessage)
    }
}

