/*
 * Runs the chat screen. getRoomChat fetches the room over REST and keeps its FCM tokens.
 * addRealtimeUpdate listens to the Firestore collection ordered by timeStamp and pushes the full
 * message list to the view on every change. sendMessage posts a push notification to the stored
 * tokens and also writes the message as a Firestore document. fireStoreChat must be assigned
 * before addRealtimeUpdate or sendMessage, tokens stays empty until getRoomChat succeeds, and
 * onDestroy detaches the Firestore listener.
 */
package jp.dortetec.pirago.view.chat

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.messaging.FirebaseMessaging

import java.util.Calendar

import jp.dortetec.pirago.PiApplication
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.MessageModel
import jp.dortetec.pirago.commons.api.request.SendNotificationRequest
import jp.dortetec.pirago.commons.api.request.datarequest.FCMNotificationData
import jp.dortetec.pirago.commons.api.request.datarequest.FCMSendData
import jp.dortetec.pirago.commons.api.response.FCMNotificationResponse
import jp.dortetec.pirago.commons.api.response.RoomChatResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter
import jp.dortetec.pirago.commons.manager.UserManager

import timber.log.Timber

class ChatPresenter : BasePresenter<ChatContract.View>(), ChatContract.Presenter {
    /**
     * Holds the snapshot listener handle from addRealtimeUpdate; it is null until that runs and is
     * removed in onDestroy.
     */
    private var registration: ListenerRegistration? = null

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so the
     * caller must set it before addRealtimeUpdate or sendMessage.
     */
    lateinit var fireStoreChat: CollectionReference

    /**
     * Rebuilt from scratch on every snapshot, and the same list instance is handed to the view
     * each time.
     */
    private var conversation = mutableListOf<MessageModel>()

    /**
     * Passed unchanged as the key argument of userRestService.sendMessage for every notification
     * and read at call time, so it must be set before sendMessage to take effect.
     */
    var serverKey = ""

    /**
     * Captured once when the presenter is constructed, so the sender fields come from that object
     * for the presenter's lifetime.
     */
    private val userDetail = UserManager.userDetail

    /**
     * Filled from the room response in handleResponse; until then sendMessage sends its
     * notification with an empty token list.
     */
    private var tokens: List<String> = mutableListOf()

    override fun getRoomChat() {
        view?.showProgress(1)

        requestDisposable = userRestService.createRoomChat()
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                { response: RoomChatResponse ->
                    handleResponse(response)
                }, { e: Throwable ->
                    handleResponseError(e)
                }
            )
        // Registered so this request is tracked with the presenter's other subscriptions.
        compositeDisposable.add(requestDisposable!!)
    }

    private fun handleResponse(response: RoomChatResponse) {
        view?.hideProgress()

        // Only code 200 counts as success; any other code shows response.msg and leaves tokens as
        // they were.
        if (response.code == 200) {
            view?.getRoomChat(response.data)
            tokens = response.data.fcmTokens
        } else view?.onError(response.msg)
    }

    private fun subscribeToTopic(tokens: List<String>, roomID: String) {
        FirebaseMessaging.getInstance().subscribeToTopic(roomID)
            .addOnCompleteListener { task ->
                val msg =
                    if (task.isSuccessful) PiApplication.instance.resources.getString(R.string.app_name)
                    else PiApplication.instance.resources.getString(R.string.app_name)

                Timber.d(msg)
            }
    }

    override fun addRealtimeUpdate() {
        registration = fireStoreChat.orderBy("timeStamp", Query.Direction.ASCENDING)
            .addSnapshotListener { snapshot, e ->
                if (e != null) {
                    Timber.e(e)
                    return@addSnapshotListener
                }

                if (snapshot != null) {
                    // Clearing first makes each snapshot replace the list, because the snapshot's
                    // documents hold the whole ordered query result, not just the changes.
                    conversation.clear()
                    snapshot.let {
                        snapshot.documents.forEach {
                            val chat = it.toObject(MessageModel::class.java)

                            conversation.add(chat!!)
                        }
                    }

                    view?.realTimeChatData(conversation)
                }
            }
    }

    override fun sendMessage(text: String, roomID: String) {
        // Milliseconds since the epoch; the same value goes into the push payload and into the
        // Firestore timeStamp field that addRealtimeUpdate sorts by.
        val time = Calendar.getInstance().time.time

        //--------------------------------------------------------------------------------------
        val fcmData =
            FCMSendData(
                1,
                text,
                PiApplication.instance.resources.getString(R.string.app_name),
                userDetail.name,
                text,
                roomID,
                urlAvatar = userDetail.urlAvatar,
                idSender = userDetail.email,
                time = time
            )

        val fcmNotificationData =
            FCMNotificationData(body = text, title = userDetail.name)

        // The notification request is sent before the Firestore write and does not depend on the
        // write's result.
        callSendNotification(SendNotificationRequest(fcmNotificationData, fcmData, tokens))
        //--------------------------------------------------------------------------------------

        val map = hashMapOf(
            "idMessage" to roomID,
            "text" to text,
            "urlAvatar" to userDetail.urlAvatar,
            "txtName" to userDetail.name,
            "timeStamp" to time,
            "idSender" to userDetail.email
        )

        // Firestore assigns a new document ID. The outcome is only logged, and the message reaches
        // the view through the snapshot listener, not here.
        fireStoreChat.add(map)
            .addOnSuccessListener {
                Timber.d("DocumentSnapshot successfully written!")
            }
            .addOnFailureListener { e ->
                Timber.w("Error writing document $e")
            }
    }

    override fun onDestroy() {
        // Stops snapshot delivery to the view; the safe call makes this do nothing if
        // addRealtimeUpdate never ran.
        registration?.remove()
    }

    private fun callSendNotification(request: SendNotificationRequest) {
        requestDisposable = userRestService.sendMessage(serverKey, request)
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                { response: FCMNotificationResponse ->
                    Timber.e(response.toString())
                }, { e: Throwable -> Timber.e(e) }
            )
        // requestDisposable is overwritten on each call, but every subscription is kept in
        // compositeDisposable.
        compositeDisposable.add(requestDisposable!!)
    }
}
