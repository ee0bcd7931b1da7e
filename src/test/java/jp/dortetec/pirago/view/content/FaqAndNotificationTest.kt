/*
 * Robolectric tests of the FAQ list and the notification list. Both page in 20 items and load 2
 * more when scrolled far down. A refresh is fired by calling SwipeRefreshLayout's listener through
 * reflection. The FAQ test also searches and opens an answer, and the notification test reads one
 * item, then all of them, and checks the unread badge on Home.
 */
package jp.dortetec.pirago.view.content

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.dortetec.pirago.R
import jp.dortetec.pirago.actingAs
import jp.dortetec.pirago.backendUser
import jp.dortetec.pirago.click
import jp.dortetec.pirago.commons.api.request.ConfirmFriendRequest
import jp.dortetec.pirago.commons.base.recycler.adapter.LoadMoreAdapter
import jp.dortetec.pirago.commons.base.recycler.adapter.NormalAdapter
import jp.dortetec.pirago.dialogView
import jp.dortetec.pirago.find
import jp.dortetec.pirago.open
import jp.dortetec.pirago.openHome
import jp.dortetec.pirago.pressBack
import jp.dortetec.pirago.rowTexts
import jp.dortetec.pirago.rowsOf
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.signUp
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.chat.ChatFragment
import jp.dortetec.pirago.view.dialog.NotificationDialog
import jp.dortetec.pirago.view.faq.FAQFragment
import jp.dortetec.pirago.view.faqdetail.FAQDetailFragment
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.notification.NotificationFragment
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class FaqAndNotificationTest {

    private lateinit var email: String

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        email = signIn("Bea")
    }

    /**
     * The private mListener of the layout is called directly, which runs the same refresh callback
     * a pull gesture would, without any gesture.
     */
    private fun MainActivity.refresh() =
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(find<SwipeRefreshLayout>(R.id.swipeRefresh), "mListener").onRefresh()

    @Test
    fun theFaqPagesSearchesAndOpensAnAnswer() {
        backendUser(email).isPremium = true
        val activity = openHome("Bea")
        // The FAQ is reached through the chat screen's right header button, which is why the user
        // is made premium first.
        activity.open<ChatFragment>(R.id.btnChatWithInstructor)
        activity.open<FAQFragment>(R.id.ivRightButton)
        val list = activity.find<RecyclerView>(R.id.rvNotification)
        // Null entries in the adapter's data are left out, so only loaded questions are counted.
        val count = { (list.adapter as LoadMoreAdapter<*>).dataSet.filterNotNull().size }
        // First page 20, after scrolling 22, after a refresh back to 20.
        waitUntil("a page") { count() == 20 }
        list.scrollBy(0, 100_000)
        waitUntil("the next page") { count() == 22 }
        activity.refresh()
        waitUntil("the first page again") { count() == 20 }

        activity.find<EditText>(R.id.edtSearch).setText("passcode")
        activity.click(R.id.btnSearch)
        waitUntil("the found") { activity.rowTexts(R.id.rvNotification, R.id.tvQuestion).size == 1 }
        activity.find<EditText>(R.id.edtSearch).setText("zebra")
        activity.click(R.id.btnSearch)
        waitUntil("none found") { activity.find<View>(R.id.viewNone).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.str_no_search_faq), activity.find<TextView>(R.id.tvMessenger).text)

        activity.find<EditText>(R.id.edtSearch).setText("album")
        activity.click(R.id.btnSearch)
        waitUntil("the found") { activity.rowsOf(R.id.rvNotification).isNotEmpty() }
        activity.rowsOf(R.id.rvNotification)[0].performClick()
        activity.waitFor<FAQDetailFragment>()
        // The detail header comes from the activity's title view, not from the fragment's layout.
        assertEquals("Q #6", activity.tvTitle!!.text)
        assertEquals("Set a passcode in Settings, then turn on the album lock.", activity.find<TextView>(R.id.tvAnswer).text.toString())
    }

    @Test
    fun notificationsAreReadOneOrAllAndTheBadgeFollows() {
        // the welcome note and 21 friend requests
        repeat(21) { i -> actingAs(signUp("Fan$i")) { it.sendFriendRequest(ConfirmFriendRequest(email)).blockingFirst() } }
        val activity = openHome("Bea")
        // The 22 unread notifications exceed nine, so the badge reads "9+".
        waitUntil("the badge") { activity.find<TextView>(R.id.tvNumberNotification).text == "9+" }
        activity.open<NotificationFragment>(R.id.ivLeftButton)
        val list = activity.find<RecyclerView>(R.id.rvNotification)
        // Unlike the FAQ count, this counts the whole data set, with no null filtering.
        val count = { (list.adapter as NormalAdapter<*>).dataSet.size }
        waitUntil("a page") { count() == 20 }
        list.scrollBy(0, 100_000)
        waitUntil("the next page") { count() == 22 }
        // Rows are looked up among laid-out children, so the list is scrolled back to the top
        // before row 0 is used.
        list.scrollToPosition(0)

        // Only laid-out rows are counted, so this is a relative measure compared with before, not
        // the total unread.
        val unread = { activity.rowsOf(R.id.rvNotification).count { it.findViewById<View>(R.id.ivStatus).visibility == View.VISIBLE } }
        val before = unread()
        activity.rowsOf(R.id.rvNotification)[0].performClick()
        val shown = activity.dialogView(NotificationDialog.TAG)
        assertEquals("Friend request", shown.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The last request made, i = 20, is expected in the top row.
        assertEquals("Fan20 wants to be your friend.", shown.findViewById<TextView>(R.id.tvContent).text.toString())
        waitUntil("read") { unread() == before - 1 }
        shown.findViewById<View>(R.id.btnClose).performClick()

        activity.refresh()
        // After a refresh, the item read stays read, so its read state was stored on the server,
        // not only on screen.
        waitUntil("refreshed") { count() == 20 && unread() == before - 1 }
        activity.click(R.id.ivRightButton)
        waitUntil("all read") { unread() == 0 }
        activity.pressBack()
        activity.waitFor<HomeFragment>()
        // With nothing unread, the Home badge is hidden rather than showing zero.
        waitUntil("no badge") { activity.find<View>(R.id.tvNumberNotification).visibility == View.GONE }
    }
}
