/*
 * Checks the home screen of MainActivity: the profile and notification badge shown on start, the
 * premium crown and ads, the week strip, the buttons to each screen, and the exit question on
 * back. setUp only signs in; each test calls open, which starts the app and waits until home shows
 * the name Kei, so the profile has loaded before any check. Backend state such as friend requests
 * or premium is set before open, so home reads it on its first load.
 */
package jp.dortetec.pirago.view.home

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.dortetec.pirago.R
import jp.dortetec.pirago.actingAs
import jp.dortetec.pirago.backendUser
import jp.dortetec.pirago.click
import jp.dortetec.pirago.commons.api.request.ConfirmFriendRequest
import jp.dortetec.pirago.commons.customview.DayOfWeekView
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.DateUtils
import jp.dortetec.pirago.find
import jp.dortetec.pirago.open
import jp.dortetec.pirago.idle
import jp.dortetec.pirago.pressBack
import jp.dortetec.pirago.screen
import jp.dortetec.pirago.shownMessage
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.signUp
import jp.dortetec.pirago.startApp
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.calendar.CalendarFragment
import jp.dortetec.pirago.view.categories.CategoriesFragment
import jp.dortetec.pirago.view.gallery.GalleryFragment
import jp.dortetec.pirago.view.listthread.ListThreadFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.notification.NotificationFragment
import jp.dortetec.pirago.view.pairing.PairingFragment
import jp.dortetec.pirago.view.premium.UpgradePremiumFragment
import jp.dortetec.pirago.view.ranking.RankingFragment
import jp.dortetec.pirago.view.avatar.SettingAvatarFragment
import jp.dortetec.pirago.view.setting.SettingFragment
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private lateinit var email: String
    /**
     * Set by open; every test must call open before using it.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        email = signIn("Kei")
    }

    private fun open() {
        activity = startApp()
        activity.waitFor<HomeFragment>()
        // Waiting on the name shows the profile has been fetched before the badge and crown are
        // checked.
        waitUntil("the profile") { activity.find<TextView>(R.id.tvName).text == "Kei" }
    }

    @Test
    fun homeShowsTheStoredProfileTheBadgeAndTheWeek() {
        // nine friend requests and the welcome note: ten unread
        repeat(9) { i -> actingAs(signUp("Fan$i")) { it.sendFriendRequest(ConfirmFriendRequest(email)).blockingFirst() } }
        open()
        assertEquals(email, UserManager.userDetail.email)
        // A normal user gets the normal crown, checked through the drawable resource the
        // background was created from.
        assertEquals(R.drawable.ic_normal_crown, shadowOf(activity.find<View>(R.id.imgPremium).background).createdFromResId)
        // Ten unread is more than nine, so the badge shows "9+" instead of the number.
        waitUntil("the badge") { activity.find<TextView>(R.id.tvNumberNotification).let { it.visibility == View.VISIBLE && it.text == "9+" } }

        val week = activity.find<LinearLayout>(R.id.viewCalendar)
        assertEquals(7, week.childCount)
        // The week has seven days ending with today at index 6, whose today marker must be
        // visible.
        val today = week.getChildAt(6) as DayOfWeekView
        assertEquals(View.VISIBLE, today.findViewById<TextView>(R.id.tvToday).visibility)
        // Index 4 is two days before today, so the calendar opens with getPreviousDate(2) as its
        // default date.
        week.getChildAt(4).performClick()
        val calendar = activity.waitFor<CalendarFragment>()
        assertEquals(DateUtils.getPreviousDate(2), calendar.arguments!!.getString(CalendarFragment.KEY_DATE_DEFAULT))
    }

    @Test
    fun aPremiumUserHasTheGoldCrownAndNoAds() {
        backendUser(email).isPremium = true
        open()
        assertEquals(R.drawable.ic_premium_crown, shadowOf(activity.find<View>(R.id.imgPremium).background).createdFromResId)
        activity.open<CategoriesFragment>(R.id.llCategories)
        // For premium the ad is hidden, checked after moving to another screen.
        assertEquals(View.GONE, activity.adView.visibility)
    }

    @Test
    fun eachButtonOpensItsScreenAndBackReturns() {
        open()
        // A normal user sees the ad at home.
        assertEquals(View.VISIBLE, activity.adView.visibility)
        val buttons = listOf(
            R.id.btnPairing to PairingFragment::class.java, R.id.btnRanking to RankingFragment::class.java,
            R.id.llAlbumView to GalleryFragment::class.java, R.id.llCategories to CategoriesFragment::class.java,
            R.id.btnChatWithEveryone to ListThreadFragment::class.java, R.id.imgEditAvatar to SettingAvatarFragment::class.java,
            R.id.imgPremium to UpgradePremiumFragment::class.java, R.id.ivRightButton to SettingFragment::class.java,
            R.id.ivLeftButton to NotificationFragment::class.java
        )
        // Each button must open its own fragment, and back must return home before the next, so
        // one failing pair stops the loop there.
        for ((button, screen) in buttons) {
            activity.click(button)
            waitUntil(screen.simpleName) { screen.isInstance(activity.screen) }
            activity.pressBack()
            activity.waitFor<HomeFragment>()
        }
        // The instructor chat is for premium only and shows a message instead of opening.
        activity.click(R.id.btnChatWithInstructor)
        assertEquals(activity.getString(R.string.msg_only_premium_user), shownMessage())
    }

    @Test
    fun backAtHomeAsksBeforeClosing() {
        open()
        activity.pressBack()
        // Back at home shows a platform AlertDialog with the exit question; the activity finishes
        // only after the positive button.
        val question = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(activity.getString(R.string.str_question_exit_app), question.findViewById<TextView>(android.R.id.message)!!.text)
        assertFalse(activity.isFinishing)
        question.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
