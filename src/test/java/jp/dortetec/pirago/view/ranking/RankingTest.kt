/*
 * UI tests of the ranking screens, run under Robolectric against the shared backend from
 * PhoneHost.backend(). setUp signs in Yui and clears the backend's posts, so every ranking holds
 * only what a test creates. poster() and like() build that data directly through the backend and a
 * service acting as another user, before the app opens. openRanking() then opens the app and moves
 * to the ranking tab, and the tests drive it by clicks. They check sorting, the sort switch,
 * refresh and paging, before-after days, liking, comments and the poster's card.
 */
package jp.dortetec.pirago.view.ranking

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.dortetec.pirago.PiApplication
import jp.dortetec.pirago.R
import jp.dortetec.pirago.actingAs
import jp.dortetec.pirago.backendUser
import jp.dortetec.pirago.click
import jp.dortetec.pirago.clipboardText
import jp.dortetec.pirago.copyEditAndDeleteTheComment
import jp.dortetec.pirago.clickDialogButton
import jp.dortetec.pirago.commons.api.request.LikeRequest
import jp.dortetec.pirago.dialogView
import jp.dortetec.pirago.find
import jp.dortetec.pirago.open
import jp.dortetec.pirago.idle
import jp.dortetec.pirago.openHome
import jp.dortetec.pirago.postRankingPhoto
import jp.dortetec.pirago.pressBack
import jp.dortetec.pirago.rowTexts
import jp.dortetec.pirago.rowsOf
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.signUp
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.dialog.ActionCommentDialog
import jp.dortetec.pirago.view.dialog.EditCommentDialog
import jp.dortetec.pirago.view.dialog.InfoUserDialog
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.rankingdetail.RankingDetailFragment
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.host.PhoneHost

@RunWith(RobolectricTestRunner::class)
class RankingTest {

    /**
     * Yui's e-mail, kept so Yui can like a post next to the other users in the sorting test.
     */
    private lateinit var email: String

    @Before
    fun setUp() {
        // Runs before signIn, so the sign-in happens once this test's preferences are in place.
        usePreferencesOfThisTest()
        // signIn("Yui") runs before the posts are cleared; the clear applies only to posts.
        email = signIn("Yui")
        // the rankings are everyone's: start from none
        PhoneHost.backend().posts.clear()
    }

    /** A premium user who posts these meal photos; returns their e-mail. */
    private fun poster(name: String, vararg contents: String): String {
        // Each call signs up a new user and marks them premium on the backend before any photo is
        // posted; every content given becomes one "meal" post, in argument order.
        val poster = signUp(name)
        backendUser(poster).isPremium = true
        actingAs(poster) { contents.forEach { content -> postRankingPhoto("meal", content) } }
        return poster
    }

    private fun like(who: String, content: String) = actingAs(who) {
        // Picks the last post whose content matches, so with duplicate contents the newest one
        // gets the like. blockingFirst() waits for the reply, so the like is stored before the
        // screen loads.
        it.postLike(LikeRequest(PhoneHost.backend().posts.last { post -> post.content == content }.id)).blockingFirst()
    }

    private fun openRanking(): MainActivity {
        // Every ranking test opens the app as Yui and then switches to the ranking tab.
        val activity = openHome("Yui")
        activity.open<RankingFragment>(R.id.btnRanking)
        return activity
    }

    /**
     * The poster names of the meal list's rows, used to check order.
     */
    private fun MainActivity.names() = rowTexts(R.id.rvRankingMeal, R.id.tvName)

    @Test
    fun theMealRankingSortsPagesAndRefreshes() {
        val a = poster("Ami", "a")
        val b = poster("Bo", "b")
        poster("Cy", "c")
        // Bo gets two likes (from Ami and Yui), Cy gets one (from Ami) and Ami gets none. Sorted
        // by likes that gives Bo, Cy, Ami, with counts 2, 1, 0.
        like(a, "b"); like(email, "b"); like(a, "c")
        val activity = openRanking()
        waitUntil("the ranking") { activity.names() == listOf("Bo", "Cy", "Ami") }
        // The sort label starts on the ranking order, not on latest.
        assertEquals(activity.getString(R.string.str_ranking), activity.find<TextView>(R.id.tvSort).text)
        assertEquals(listOf("2", "1", "0"), activity.rowTexts(R.id.rvRankingMeal, R.id.tvLikeCount))

        activity.click(R.id.tvSort)
        // The sort choices appear in a popup window, so the latest option is found through the
        // latest popup's content view. Cy posted last and Ami first, so the order becomes Cy, Bo,
        // Ami.
        shadowOf(PiApplication.instance).latestPopupWindow.contentView.findViewById<View>(R.id.tvLatest).performClick()
        waitUntil("the latest first") { activity.names() == listOf("Cy", "Bo", "Ami") }

        // Bo adds ten more posts, so the board now holds 13.
        actingAs(b) { repeat(10) { postRankingPhoto("meal", "more $it") } }
        val refresh = activity.find<SwipeRefreshLayout>(R.id.swipeRefresh)
        // The refresh listener is read from the layout's mListener field and called directly, as a
        // swipe would.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
        // A refreshed first page must hold ten posts; up to one extra adapter item is allowed.
        waitUntil("a page of ten") { activity.find<RecyclerView>(R.id.rvRankingMeal).adapter!!.itemCount in 10..11 }
        activity.rowsOf(R.id.rvRankingMeal)
        // Scrolling far past the end reaches the last row. The next page then brings the remaining
        // 3, for 13 items in all.
        activity.find<RecyclerView>(R.id.rvRankingMeal).scrollBy(0, 100_000)
        waitUntil("the next page") { activity.find<RecyclerView>(R.id.rvRankingMeal).adapter!!.itemCount == 13 }
    }

    @Test
    fun theBeforeAfterRankingShowsTheDays() {
        val poster = signUp("Dee")
        backendUser(poster).isPremium = true
        // The last argument, 90, is expected back on the row as "90 days".
        actingAs(poster) { postRankingPhoto("before_after", "three months", 90) }
        val activity = openRanking()
        activity.click(R.id.btnBeforeAfter)
        waitUntil("the days") { activity.rowTexts(R.id.rvBeforeAfter, R.id.tvDays) == listOf("90 days") }
    }

    @Test
    fun aPhotoIsLikedAndCommentedAndItsCommentsManaged() {
        val poster = poster("Eve", "Salad bowl")
        val activity = openRanking()
        waitUntil("the photo") { activity.names() == listOf("Eve") }
        // The only row is Eve's photo; tapping it opens the detail.
        activity.rowsOf(R.id.rvRankingMeal)[0].performClick()
        activity.waitFor<RankingDetailFragment>()
        waitUntil("the detail") { activity.find<TextView>(R.id.tvName).text == "Eve" }

        activity.click(R.id.ivLike)
        waitUntil("liked") { activity.find<TextView>(R.id.tvLikeCount).text == "1" }
        // A liked photo shows the ic_liked drawable, checked through the resource it was created
        // from.
        assertEquals(R.drawable.ic_liked, shadowOf(activity.find<ImageView>(R.id.ivLike).drawable).createdFromResId)
        activity.pressBack()
        // Back in the list, the row's count must already show the like made in the detail.
        waitUntil("the like in the list") { activity.rowTexts(R.id.rvRankingMeal, R.id.tvLikeCount) == listOf("1") }
        activity.rowsOf(R.id.rvRankingMeal)[0].performClick()
        activity.waitFor<RankingDetailFragment>()
        waitUntil("the detail") { activity.find<TextView>(R.id.tvLikeCount).text == "1" }
        // A second tap on the same photo unlikes it, so the count drops back to 0.
        activity.click(R.id.ivLike)
        waitUntil("unliked") { activity.find<TextView>(R.id.tvLikeCount).text == "0" }

        activity.find<EditText>(R.id.edtComment).setText("   ")
        // A comment of spaces only keeps send disabled.
        assertFalse(activity.find<View>(R.id.ivSend).isEnabled)
        activity.find<EditText>(R.id.edtComment).setText("Looks tasty")
        activity.click(R.id.ivSend)
        waitUntil("the comment") { activity.rowTexts(R.id.rvComment, R.id.tvComment) == listOf("Looks tasty") }
        // The comment counter follows the posted comment.
        assertEquals("1", activity.find<TextView>(R.id.tvCommentCount).text)

        activity.copyEditAndDeleteTheComment("Looks tasty")

        // Tapping the avatar opens the user card. Its user-ID view copies the poster's backend uid
        // to the clipboard and shows the copied toast.
        activity.click(R.id.imgAvatar)
        val card = activity.dialogView(InfoUserDialog.TAG)
        assertEquals("Eve", card.findViewById<TextView>(R.id.tvUserName).text.toString())
        card.findViewById<View>(R.id.viewUserID).performClick()
        assertEquals(backendUser(poster).uid, clipboardText())
        assertEquals(activity.getString(R.string.str_copied_clipboard), ShadowToast.getTextOfLatestToast())
    }
}
