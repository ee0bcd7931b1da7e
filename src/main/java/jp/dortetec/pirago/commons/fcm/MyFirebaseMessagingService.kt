package jp.dortetec.pirago.commons.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import jp.dortetec.pirago.commons.api.UserRestService
import jp.dortetec.pirago.commons.manager.UserManager

import timber.log.Timber

/**
 * Receives FCM token changes and data messages, and turns data messages into local notifications.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    private var notification: NotificationHelper? = null

    /**
     * The token is always cached, but it is sent to the server only when login data exists;
     * otherwise it stays in UserManager.
     */
    override fun onNewToken(p0: String) {
        super.onNewToken(p0)
        Timber.e("onNewToken: $p0")
        UserManager.setFcmToken(p0)
        if (UserManager.getLoginData() != null) updateFCMToken(p0)
    }

    override fun onMessageReceived(ms: RemoteMessage) {

        super.onMessageReceived(ms)
        Timber.d("From: %s", ms.from)

        // A new helper is built for each message, so nothing carries over between messages.
        notification = NotificationHelper(this)

        // Only the data payload produces a notification; the notification payload is only logged.
        if (ms.data.isNotEmpty()) notification?.sendNotification(ms.data)

        if (ms.notification != null) Timber.d("Message Notification Body: %s", ms.notification?.body)
    }

    /**
     * Success and failure are only logged, and no retry is made.
     */
    private fun updateFCMToken(token: String){
        val restService = UserRestService.getRestService()
        val disposable = CompositeDisposable()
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
