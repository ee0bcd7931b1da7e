/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is always saved in UserManager,
 * and it is also sent to the server when login data exists. Each incoming message with a non-empty
 * data map goes to a newly created NotificationHelper, which posts the notification.
 */
package jp.dortetec.pirago.commons.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import jp.dortetec.pirago.commons.api.UserRestService
import jp.dortetec.pirago.commons.manager.UserManager

import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private var notificationHelper: NotificationHelper? = null

    override fun onNewToken(p0: String) {
        super.onNewToken(p0)
        Timber.e("onNewToken: $p0")
        UserManager.setFcmToken(p0)
        // Without login data the token is only stored locally, and the server call is skipped.
        if (UserManager.getLoginData() != null) updateFCMToken(p0)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        super.onMessageReceived(remoteMessage)
        Timber.d("From: %s", remoteMessage.from)

        notificationHelper = NotificationHelper(this)

        // Only the data map can produce a notification; the notification payload below is only
        // logged.
        if (remoteMessage.data.isNotEmpty()) notificationHelper?.sendNotification(remoteMessage.data)

        if (remoteMessage.notification != null) Timber.d("Message Notification Body: %s", remoteMessage.notification?.body)
    }

    private fun updateFCMToken(token: String){
        val restService = UserRestService.getRestService()
        val disposable = CompositeDisposable()
        // The request runs on an IO thread, and its result or error is only logged on the main
        // thread.
        disposable.add(
            restService.updateFCMToken(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Timber.e(it.toString())
                }, {
                    Timber.e(it)
                })
        )
    }
}
