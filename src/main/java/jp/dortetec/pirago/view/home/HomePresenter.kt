/*
 * Loads the user's profile and unread-notification data for Home, each as an Rx request run on the
 * io thread and answered on the main thread. A profile that comes back with code 200 is saved in
 * UserManager and handed to the view; any other code shows its msg as an error.
 */
package jp.dortetec.pirago.view.home

import jp.dortetec.pirago.commons.api.response.NotifyUnreadResponse
import jp.dortetec.pirago.commons.api.response.UserDetailResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter
import jp.dortetec.pirago.commons.manager.UserManager

class HomePresenter : BasePresenter<HomeContract.View>(), HomeContract.Presenter {

    override fun getProfileDetail() {
        view?.showProgress(0)
        requestDisposable = userRestService.getProfileDetail()
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe({ handlerResponse(it) }, { e -> handleResponseError(e) })
        compositeDisposable.add(requestDisposable!!)
    }

    override fun getNotifyUnread() {
        // No progress is shown for this request, and errors go to handleResponseError with false,
        // where the profile load uses the default.
        requestDisposable = userRestService.getNotifyUnread()
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe({ handlerResponse(it) }, { e -> handleResponseError(e, false) })
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handlerResponse(response: UserDetailResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            // Stored before the view is told, as every other screen reads the profile from here.
            UserManager.setUserDetail(userDetail = response.data)
            view?.getProfileDetailSuccess(response.data)
        } else {
            view?.onError(response.msg)
        }
    }

    private fun handlerResponse(response: NotifyUnreadResponse) {
        if (response.code == 200) {
            view?.getNotifyUnread(response.data)
        } else {
            view?.onError(response.msg)
        }
    }
}
