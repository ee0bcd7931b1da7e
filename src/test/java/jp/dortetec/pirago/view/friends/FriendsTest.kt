/*
 * Drives the friends screens of MainActivity under Robolectric and checks friend requests, paging,
 * search and per-friend settings. Each test signs in as Rei in setUp, seeds other accounts with
 * signUp, befriend or requests sent through actingAs, then starts from the pairing screen via
 * openPairing. The screens load asynchronously, so checks wait with waitUntil on tab labels or row
 * texts instead of reading them once. Calls made as the other user, such as confirming a request
 * or reading a calendar, confirm that what the UI did also reached the service.
 */
package jp.dortetec.pirago.view.friends

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.dortetec.pirago.R
import jp.dortetec.pirago.actingAs
import jp.dortetec.pirago.befriend
import jp.dortetec.pirago.click
import jp.dortetec.pirago.commons.api.request.ConfirmFriendRequest
import jp.dortetec.pirago.commons.utils.DateUtils
import jp.dortetec.pirago.find
import jp.dortetec.pirago.open
import jp.dortetec.pirago.idle
import jp.dortetec.pirago.openHome
import jp.dortetec.pirago.rowTexts
import jp.dortetec.pirago.rowsOf
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.signUp
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.addfriend.AddFriendFragment
import jp.dortetec.pirago.view.friendsetting.FriendSettingFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.pairing.PairingFragment
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FriendsTest {

    /**
     * Rei's email as returned by signIn; the other users address their friend requests and
     * confirmations to it, and it names Rei in calendar lookups.
     */
    private lateinit var email: String

    @Before
    fun setUp() {
        // Called before signIn, so the sign-in that follows uses the preferences this test
        // selects.
        usePreferencesOfThisTest()
        email = signIn("Rei")
    }

    /**
     * Opens home as Rei and moves to the pairing screen, whose friends and requests tabs every
     * test starts from.
     */
    private fun openPairing(): MainActivity {
        val activity = openHome("Rei")
        activity.open<PairingFragment>(R.id.btnPairing)
        return activity
    }

    /**
     * Whole label of a tab button, count included, such as "Friends (1)", so checks compare the
     * full text.
     */
    private fun MainActivity.tab(id: Int) = find<Button>(id).text.toString()

    @Test
    fun requestsAreAnsweredAndTheTabsCountThem() {
        // One accepted friend and two pending requests, so the tabs must read Friends (1) and
        // Requests (2).
        befriend(signUp("Sora"), email)
        actingAs(signUp("Taka")) { it.sendFriendRequest(ConfirmFriendRequest(email)).blockingFirst() }
        actingAs(signUp("Umi")) { it.sendFriendRequest(ConfirmFriendRequest(email)).blockingFirst() }
        val activity = openPairing()
        waitUntil("the counts") { activity.tab(R.id.btnFriends) == "Friends (1)" && activity.tab(R.id.btnFriendsRequest) == "Requests (2)" }
        assertEquals(listOf("Sora"), activity.rowTexts(R.id.rvFriends, R.id.tvName))

        activity.click(R.id.btnFriendsRequest)
        waitUntil("the requests") { activity.rowTexts(R.id.rvFriendsRequest, R.id.tvName) == listOf("Taka", "Umi") }
        // Accepting Taka changes the status text of row 0 in place rather than removing the row,
        // so index 1 still points at Umi for the decline.
        activity.rowsOf(R.id.rvFriendsRequest)[0].findViewById<Button>(R.id.btnAccept).performClick()
        waitUntil("accepted") { activity.rowsOf(R.id.rvFriendsRequest)[0].findViewById<TextView>(R.id.tvStatus).text == activity.getString(R.string.msg_accepted_friend) }
        activity.rowsOf(R.id.rvFriendsRequest)[1].findViewById<Button>(R.id.btnDecline).performClick()
        waitUntil("declined") { activity.rowsOf(R.id.rvFriendsRequest)[1].findViewById<TextView>(R.id.tvStatus).text == activity.getString(R.string.msg_not_accept_friend) }

        activity.click(R.id.btnFriends)
        // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection and
        // called directly to reload without a swipe gesture.
        activity.find<SwipeRefreshLayout>(R.id.swipeRefresh).let { refresh ->
            // the pull-to-refresh of the friends page
            val listener = org.robolectric.util.ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener")
            listener.onRefresh()
        }
        // Only Taka joins the list; declined Umi must not appear, and the count goes from 1 to 2.
        waitUntil("the new friend") { activity.rowTexts(R.id.rvFriends, R.id.tvName) == listOf("Sora", "Taka") }
        waitUntil("the new count") { activity.tab(R.id.btnFriends) == "Friends (2)" }
    }

    @Test
    fun theFriendsListPages() {
        // 23 friends is more than one page: the first load may show at most 21 rows while the tab
        // already counts all 23.
        repeat(23) { i -> befriend(signUp("Pal$i"), email) }
        val activity = openPairing()
        waitUntil("the first page") { activity.rowsOf(R.id.rvFriends).size in 1..21 && activity.tab(R.id.btnFriends) == "Friends (23)" }
        val list = activity.find<RecyclerView>(R.id.rvFriends)
        // Scrolling far past the end reaches the last row, which is expected to load the next page
        // until the adapter holds all 23.
        list.scrollBy(0, 100_000)
        waitUntil("the second page") { (list.adapter?.itemCount ?: 0) == 23 }
    }

    @Test
    fun aUserIsFoundAskedAndAccepts() {
        val quinn = signUp("Quinn Example")
        val activity = openPairing()
        activity.open<AddFriendFragment>(R.id.ivRightButton)
        // The search runs on the keyboard's search action, and the partial lowercase text "quinn
        // ex" must still match Quinn Example.
        activity.find<EditText>(R.id.edtSearch).apply { setText("quinn ex"); onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) }
        waitUntil("the search") { activity.rowTexts(R.id.rvAddFriend, R.id.tvName) == listOf("Quinn Example") }
        activity.rowsOf(R.id.rvAddFriend)[0].findViewById<Button>(R.id.btnAccept).performClick()
        // The row's accept button sends the request, and the row's status switches to the
        // request-sent text.
        waitUntil("asked") { activity.rowTexts(R.id.rvAddFriend, R.id.tvStatus) == listOf(activity.getString(R.string.str_request_sent)) }

        // As Quinn, the request from Rei is listed, confirmed, and Rei then appears among Quinn's
        // friends; page 1 with limit 20 covers the single entry.
        actingAs(quinn) { service ->
            assertEquals(listOf("Rei"), service.getFriendsRequest(mapOf("page" to "1", "limit" to "20")).blockingFirst().data.data.map { it.name })
            service.confirmRequest(ConfirmFriendRequest(email, "1")).blockingFirst()
            assertEquals(listOf("Rei"), service.getFriends(mapOf("page" to "1", "limit" to "20")).blockingFirst().data.data.map { it.name })
        }
        // Searching again reloads the row, so its status now reads as friends.
        activity.find<EditText>(R.id.edtSearch).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        waitUntil("friends") { activity.rowTexts(R.id.rvAddFriend, R.id.tvStatus) == listOf(activity.getString(R.string.str_friends)) }
    }

    @Test
    fun whatAFriendMaySeeIsSetAndAFriendIsRemoved() {
        val vic = signUp("Vic")
        befriend(vic, email)
        val activity = openPairing()
        waitUntil("the friend") { activity.rowTexts(R.id.rvFriends, R.id.tvName) == listOf("Vic") }
        // Tapping Vic opens the settings for that friend; the meal toggle reads checked once the
        // settings have loaded.
        activity.rowsOf(R.id.rvFriends)[0].performClick()
        activity.waitFor<FriendSettingFragment>()
        val meal = activity.find<ToggleButton>(R.id.cbSettingMeal)
        waitUntil("the settings") { meal.isChecked }
        // Turning meal off must leave the body toggle on; Vic's view of Rei's calendar for today
        // then reports meal hidden and weight shown.
        meal.performClick()
        waitUntil("meal hidden") { !meal.isChecked && activity.find<ToggleButton>(R.id.cbSettingBody).isChecked }
        val day = actingAs(vic) { it.getCalendar(DateUtils.getToday(), email).blockingFirst().data }
        assertFalse(day.isShowMeal)
        assertTrue(day.isShowWeight)

        // Removing asks for confirmation; the positive button returns to pairing with an empty
        // list, and Vic's own friends list is empty as well.
        activity.click(R.id.btnRemoveFriend)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.waitFor<PairingFragment>()
        waitUntil("the list without Vic") { activity.rowsOf(R.id.rvFriends).isEmpty() }
        assertTrue(actingAs(vic) { it.getFriends(mapOf("page" to "1", "limit" to "20")).blockingFirst().data.data.isEmpty() })
    }
}
