/*
 * Robolectric tests of the instructor chat and of push handling. Messages are written straight
 * into a Firestore collection keyed by the user's backend uid, and the chat screen is expected to
 * list them in timeStamp order and append new ones live. Sending checks that blank input is
 * ignored, that trailing spaces are trimmed, and what push payload reaches PhoneHost.backend().
 * The last test drives MyFirebaseMessagingService directly for token updates and notifications,
 * which depend on UserManager's chat-shown flag.
 */
package jp.dortetec.pirago.view.chat

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import jp.dortetec.pirago.PiApplication
import jp.dortetec.pirago.R
import jp.dortetec.pirago.backendUser
import jp.dortetec.pirago.click
import jp.dortetec.pirago.commons.fcm.MyFirebaseMessagingService
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.find
import jp.dortetec.pirago.open
import jp.dortetec.pirago.openHome
import jp.dortetec.pirago.rowTexts
import jp.dortetec.pirago.rowsOf
import jp.dortetec.pirago.shownMessage
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.host.PhoneHost

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    private lateinit var email: String

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        email = signIn("Cleo")
    }

    /**
     * The path rooms/room-<uid>/messages is built from the backend uid; the chat screen has to
     * read the same path for seeded messages to appear.
     */
    private fun room() = FirebaseFirestore.getInstance().collection("rooms").document("room-" + backendUser(email).uid).collection("messages")

    private fun instructorWrites(text: String, at: Long) {
        room().add(mapOf("idMessage" to "room", "text" to text, "urlAvatar" to "", "txtName" to "Instructor", "timeStamp" to at, "idSender" to "instructor@example.com"))
    }

    private fun MainActivity.messages() = rowTexts(R.id.recyclerChat, R.id.txtContent)

    @Test
    fun aPremiumUserChatsWithTheInstructorLive() {
        backendUser(email).apply { isPremium = true; fcmToken = "" }
        // The user's own message is written last but carries the earliest timeStamp (1,000 against
        // 2,000 and 3,000), so showing it first proves ordering by timeStamp, not by insertion.
        instructorWrites("Welcome! How can I help?", 2_000)
        instructorWrites("Tell me about your week.", 3_000)
        room().add(mapOf("idMessage" to "room", "text" to "Hello", "urlAvatar" to "", "txtName" to "Cleo", "timeStamp" to 1_000L, "idSender" to email))
        val activity = openHome("Cleo")
        activity.open<ChatFragment>(R.id.btnChatWithInstructor)
        waitUntil("the conversation in time order") { activity.messages() == listOf("Hello", "Welcome! How can I help?", "Tell me about your week.") }
        val list = activity.find<RecyclerView>(R.id.recyclerChat)
        val adapter = list.adapter as jp.dortetec.pirago.view.chat.adapter.ChatAdapter
        assertEquals(listOf(adapter.USER, adapter.ADMIN, adapter.ADMIN), (0..2).map { adapter.getItemViewType(it) })

        activity.find<EditText>(R.id.editWriteMessage).setText("   ")
        activity.click(R.id.btnSend)
        // The trailing space is dropped, both on screen and in the push body and data.
        activity.find<EditText>(R.id.editWriteMessage).setText("Walked 5 km today ")
        activity.click(R.id.btnSend)
        waitUntil("my message") { activity.messages().last() == "Walked 5 km today" }
        assertEquals(4, activity.messages().size)
        waitUntil("the push send") { PhoneHost.backend().pushes.isNotEmpty() }
        val push = PhoneHost.backend().pushes.last()
        // The push is addressed to the instructor's registration id, with the sender's name as the
        // title and the message as the body and data text.
        assertEquals("instructor-device-1", push["registration_ids"].asJsonArray[0].asString)
        assertEquals("Cleo", push["notification"].asJsonObject["title"].asString)
        assertEquals("Walked 5 km today", push["notification"].asJsonObject["body"].asString)
        assertEquals("Walked 5 km today", push["data"].asJsonObject["text"].asString)

        // One second ahead of now, so it sorts after the message just sent.
        instructorWrites("Great job!", System.currentTimeMillis() + 1_000)
        waitUntil("the instructor's answer") { activity.messages().last() == "Great job!" }
    }

    @Test
    fun aMessageWaitsForTheRoom() {
        backendUser(email).isPremium = true
        val activity = openHome("Cleo")
        // the membership ends on the server, which then refuses the room
        backendUser(email).isPremium = false
        activity.click(R.id.btnChatWithInstructor)
        activity.find<EditText>(R.id.editWriteMessage).setText("Hello?")
        activity.find<View>(R.id.btnSend).performClick()
        // The text stays in the field while the room is refused, so the message is not lost.
        assertEquals("Hello?", activity.find<EditText>(R.id.editWriteMessage).text.toString())
        waitUntil("the refusal") { shownMessage() == "Chat with the instructor is for premium members." }
    }

    @Test
    fun aNewTokenIsSentAndDataMessagesNotifyUnlessTheChatIsOpen() {
        // The service is built through Robolectric's lifecycle and called directly, without a real
        // FCM delivery.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onNewToken("phone-token-1")
        // The token is stored locally as soon as onNewToken returns, but the server copy is only
        // awaited.
        assertEquals("phone-token-1", UserManager.getFcmToken())
        waitUntil("the token on the server") { backendUser(email).fcmToken == "phone-token-1" }

        val manager = PiApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val message = RemoteMessage.Builder("app").setData(mapOf("type" to "1", "txtName" to "Instructor", "text" to "See you tomorrow")).build()
        // While the chat-shown flag is true, the data message posts no notification; once it is
        // false, exactly one is posted, and its tap opens MainActivity.
        UserManager.setChatShow(true)
        service.onMessageReceived(message)
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
        UserManager.setChatShow(false)
        service.onMessageReceived(message)
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("Instructor", shadowOf(shown).contentTitle.toString())
        assertEquals("See you tomorrow", shadowOf(shown).contentText.toString())
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }
}
