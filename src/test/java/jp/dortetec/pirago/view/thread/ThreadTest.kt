/*
 * UI tests of the shared thread board: paging, searching, liking, posting with a photo,
 * commenting, editing, deleting and leaving a half-written thread. setUp signs in as Zen, installs
 * DevicePhotos so pickPhoto() can answer the photo picker, and empties the backend's posts.
 * Threads are made either through a service acting as another user or through the add screen.
 * Checks read the list adapter, row texts and the backend's posts. pickPhoto() answers the
 * picker's activity request with RESULT_OK and a URI from DevicePhotos.add().
 */
package jp.dortetec.pirago.view.thread

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.DevicePhotos
import jp.dortetec.pirago.PiApplication
import jp.dortetec.pirago.R
import jp.dortetec.pirago.actingAs
import jp.dortetec.pirago.backendUser
import jp.dortetec.pirago.click
import jp.dortetec.pirago.clipboardText
import jp.dortetec.pirago.copyEditAndDeleteTheComment
import jp.dortetec.pirago.clickDialogButton
import jp.dortetec.pirago.commons.utils.MultiPartUtils
import jp.dortetec.pirago.dialogView
import jp.dortetec.pirago.find
import jp.dortetec.pirago.open
import jp.dortetec.pirago.idle
import jp.dortetec.pirago.openHome
import jp.dortetec.pirago.pressBack
import jp.dortetec.pirago.rowTexts
import jp.dortetec.pirago.rowsOf
import jp.dortetec.pirago.shownMessage
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.signUp
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.addthread.AddThreadFragment
import jp.dortetec.pirago.view.dialog.ActionCommentDialog
import jp.dortetec.pirago.view.dialog.EditCommentDialog
import jp.dortetec.pirago.view.dialog.OpenMenuDialog
import jp.dortetec.pirago.view.listthread.ListThreadFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.threaddetail.ThreadDetailFragment
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.host.PhoneHost

@RunWith(RobolectricTestRunner::class)
class ThreadTest {

    private lateinit var email: String

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        email = signIn("Zen")
        // Must run before any test picks a photo.
        DevicePhotos.install()
        // the board is everyone's: start from an empty one
        PhoneHost.backend().posts.clear()
    }

    private fun openBoard(): MainActivity {
        val activity = openHome("Zen")
        activity.open<ListThreadFragment>(R.id.btnChatWithEveryone)
        return activity
    }

    /**
     * The content text of every board row.
     */
    private fun MainActivity.contents() = rowTexts(R.id.rvListThread, R.id.tvContent)

    private fun MainActivity.search(text: String) {
        // Searching is started by the keyboard's search action, not by a button.
        find<EditText>(R.id.edtSearchThread).apply { setText(text); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
    }

    @Test
    fun theBoardPagesSearchesAndLikes() {
        actingAs(signUp("Ada")) { service ->
            repeat(23) { service.addThread(null, hashMapOf("content" to MultiPartUtils.createQueryRequestBody("topic $it"))).blockingFirst() }
        }
        val activity = openBoard()
        val list = activity.find<RecyclerView>(R.id.rvListThread)
        // The first page holds 20 threads, the newest first, so "topic 22" leads.
        waitUntil("the newest page") { (list.adapter as jp.dortetec.pirago.commons.base.recycler.adapter.NormalAdapter<*>).dataSet.size == 20 }
        assertEquals("topic 22", activity.contents().first())
        activity.rowsOf(R.id.rvListThread)
        list.scrollBy(0, 100_000)
        // Scrolling to the end loads the remaining 3, giving 23.
        waitUntil("the next page") { (list.adapter as jp.dortetec.pirago.commons.base.recycler.adapter.NormalAdapter<*>).dataSet.size == 23 }
        assertEquals(View.VISIBLE, activity.find<View>(R.id.imvGoTop).visibility)
        activity.click(R.id.imvGoTop)
        // The go-top button appears after the scroll and brings the first row back into view.
        assertEquals(0, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        activity.search("topic 2")
        // Substring search: "topic 2" matches topics 2, 20, 21 and 22 but not 12, and the results
        // are listed newest first.
        waitUntil("the search") { activity.contents() == listOf("topic 22", "topic 21", "topic 20", "topic 2") }
        activity.search("nothing like this")
        // A search with no match shows the no-data message.
        waitUntil("no result") { shownMessage() == activity.getString(R.string.str_no_data_thread) }
        val field = activity.find<EditText>(R.id.edtSearchThread)
        field.setText("x")
        val time = SystemClock.uptimeMillis()
        // An ACTION_UP one pixel inside the field's right edge. The test expects it to clear the
        // field and reload the first page of 20.
        field.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, field.right - 1f, 1f, 0))
        waitUntil("the whole board") { (list.adapter as jp.dortetec.pirago.commons.base.recycler.adapter.NormalAdapter<*>).dataSet.size == 20 && field.text.isEmpty() }

        activity.rowsOf(R.id.rvListThread)[0].findViewById<ImageView>(R.id.ivLike).performClick()
        waitUntil("liked") { activity.rowTexts(R.id.rvListThread, R.id.tvLikeCount).first() == "1" }
        // Tapping the same row's like again unlikes it.
        activity.rowsOf(R.id.rvListThread)[0].findViewById<ImageView>(R.id.ivLike).performClick()
        waitUntil("unliked") { activity.rowTexts(R.id.rvListThread, R.id.tvLikeCount).first() == "0" }
    }

    @Test
    fun aThreadIsPostedWithAPhotoDiscussedEditedAndDeleted() {
        val activity = openBoard()
        activity.open<AddThreadFragment>(R.id.ivRightButton)
        // Post stays disabled while nothing has been entered.
        assertFalse(activity.find<View>(R.id.ivPost).isEnabled)
        pickPhoto(activity, "funny.gif")
        // A GIF pick leaves the preview hidden, while the JPEG pick below shows it.
        assertEquals(View.GONE, activity.find<View>(R.id.viewImage).visibility)
        pickPhoto(activity, "garden.jpg")
        assertEquals(View.VISIBLE, activity.find<View>(R.id.viewImage).visibility)
        activity.find<EditText>(R.id.edtContent).setText("My first harvest")
        activity.click(R.id.ivPost)
        // Posting asks for confirmation; OK returns to the board.
        clickDialogButton(activity.getString(R.string.ok))
        activity.waitFor<ListThreadFragment>()
        waitUntil("the new thread") { activity.contents() == listOf("My first harvest") }
        val thread = PhoneHost.backend().posts.single()
        // The one stored post holds the photo.
        assertTrue(thread.photo != null)

        activity.rowsOf(R.id.rvListThread)[0].performClick()
        activity.waitFor<ThreadDetailFragment>()
        waitUntil("the thread") { activity.find<TextView>(R.id.tvContent).text == "My first harvest" }
        assertEquals(View.VISIBLE, activity.find<View>(R.id.ivPhoto).visibility)
        activity.click(R.id.ivLike)
        waitUntil("liked") { activity.find<TextView>(R.id.tvLikeCount).text == "1" }
        activity.find<EditText>(R.id.edtComment).setText(" ")
        // A comment of one space keeps send disabled.
        assertFalse(activity.find<View>(R.id.ivSend).isEnabled)
        activity.find<EditText>(R.id.edtComment).setText("Well done")
        activity.click(R.id.ivSend)
        waitUntil("the comment") { activity.rowTexts(R.id.rvComment, R.id.tvComment) == listOf("Well done") }

        activity.copyEditAndDeleteTheComment("Well done")

        activity.click(R.id.ivMenu)
        // The detail menu's edit opens the add screen filled with the thread's text.
        activity.dialogView(OpenMenuDialog.TAG).findViewById<View>(R.id.tvEdit).performClick()
        activity.waitFor<AddThreadFragment>()
        assertEquals("My first harvest", activity.find<EditText>(R.id.edtContent).text.toString())
        activity.click(R.id.imgClearImage)
        activity.find<EditText>(R.id.edtContent).setText("My first harvest, and more")
        activity.click(R.id.ivPost)
        // When editing, the confirm button reads save instead of ok.
        clickDialogButton(activity.getString(R.string.str_save))
        activity.waitFor<ThreadDetailFragment>()
        waitUntil("the edited thread") { activity.find<TextView>(R.id.tvContent).text == "My first harvest, and more" }
        assertEquals(View.GONE, activity.find<View>(R.id.ivPhoto).visibility)
        // The edit changes the same post in place: its id is kept and its photo is removed.
        assertEquals(thread.id, PhoneHost.backend().posts.single().id)
        assertNull(PhoneHost.backend().posts.single().photo)

        activity.pressBack()
        activity.waitFor<ListThreadFragment>()
        waitUntil("the board with the edit") { activity.contents() == listOf("My first harvest, and more") }

        activity.rowsOf(R.id.rvListThread)[0].performClick()
        activity.waitFor<ThreadDetailFragment>()
        // Waits until the menu shows on the reopened detail before using it.
        waitUntil("the thread") { activity.find<View>(R.id.ivMenu).visibility == View.VISIBLE }
        activity.click(R.id.ivMenu)
        activity.dialogView(OpenMenuDialog.TAG).findViewById<View>(R.id.tvDelete).performClick()
        // Lets the delete confirmation appear before its button is clicked.
        idle()
        clickDialogButton(activity.getString(R.string.str_delete))
        activity.waitFor<ListThreadFragment>()
        waitUntil("an empty board") { activity.rowsOf(R.id.rvListThread).isEmpty() }
        assertTrue(PhoneHost.backend().posts.isEmpty())
    }

    @Test
    fun leavingWhileWritingAsksFirst() {
        val activity = openBoard()
        activity.open<AddThreadFragment>(R.id.ivRightButton)
        activity.find<EditText>(R.id.edtContent).setText("Half a thought")
        activity.pressBack()
        // Going back with unsent text asks first; OK leaves without posting anything.
        assertEquals(activity.getString(R.string.msg_close_add_thread), shownMessage())
        clickDialogButton(activity.getString(R.string.ok))
        activity.waitFor<ListThreadFragment>()
        assertTrue(PhoneHost.backend().posts.isEmpty())
    }

    private fun pickPhoto(activity: MainActivity, name: String) {
        activity.click(R.id.viewAddImage)
        // The add-image tap must have started an activity for result; its intent is answered as
        // the picker would answer it.
        val asked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(DevicePhotos.add(name)))
        idle()
    }
}
