/*
 * Robolectric tests that drive the calendar's day screen inside MainActivity. They cover recording
 * meals, menses, weight and water for today, switching to another date, a premium user's water
 * glass, and a friend's read-only day. Each test signs in with its own preferences in setUp,
 * shapes the backend record through backendUser before any screen opens, and reaches the day
 * through openToday. After each tap the tests wait for the expected text or visibility instead of
 * asserting straight away. Server-side results are read back through service() or through calls
 * made with actingAs.
 */
package jp.dortetec.pirago.view.calendar

import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.actingAs
import jp.dortetec.pirago.backendUser
import jp.dortetec.pirago.befriend
import jp.dortetec.pirago.click
import jp.dortetec.pirago.commons.api.request.FriendSettingRequest
import jp.dortetec.pirago.commons.api.request.datarequest.NormalCalendarRequest
import jp.dortetec.pirago.commons.utils.DateUtils
import jp.dortetec.pirago.dialogView
import jp.dortetec.pirago.find
import jp.dortetec.pirago.idle
import jp.dortetec.pirago.open
import jp.dortetec.pirago.service
import jp.dortetec.pirago.openHome
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.signUp
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.dialog.EditBodyWeightDialog
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.selectfriend.SelectFriendFragment
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import java.util.Calendar

/** Opens today's calendar from Home's week strip, once the day has arrived. */
fun openToday(name: String): MainActivity {
    val activity = openHome(name)
    // The seventh child of the week strip is tapped, and the function treats it as today; a strip
    // that places today elsewhere would open a different day.
    activity.find<LinearLayout>(R.id.viewCalendar).getChildAt(6).performClick()
    activity.waitFor<CalendarFragment>()
    // The attached fragment is not enough; the breakfast Yes button turning visible is the signal
    // that the day's controls are ready to be tapped.
    waitUntil("the day") { activity.find<View>(R.id.btnBreakfastY).visibility == View.VISIBLE }
    return activity
}

@RunWith(RobolectricTestRunner::class)
class CalendarTest {

    private lateinit var email: String

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        // The returned email identifies this user's backend record for backendUser, befriend and
        // the calendar query at the end of the friend test.
        email = signIn("Nana")
    }

    /**
     * This takes no argument, so the call with a String resolves to the top-level openToday, not
     * to itself.
     */
    private fun openToday() = openToday("Nana")

    private fun MainActivity.text(id: Int) = find<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /** Enters a value in the weight or water dialog; true when OK accepted it. */
    private fun MainActivity.enter(value: String): Boolean {
        // A rejected value leaves this dialog open, so successive calls in one sequence type into
        // the same dialog.
        val dialog = dialogView(EditBodyWeightDialog.TAG)
        dialog.findViewById<EditText>(R.id.edtEditWeight).setText(value)
        val ok = dialog.findViewById<Button>(R.id.btnOk)
        // The button's enabled state is the only acceptance signal, and a disabled button is not
        // clicked; a value counts as accepted only when the same button is still enabled after the
        // click.
        if (ok.isEnabled) ok.performClick()
        return ok.isEnabled
    }

    @Test
    fun aDayIsRecordedAndAnotherDateShowsItsOwn() {
        val activity = openToday()
        activity.click(R.id.btnBreakfastY)
        waitUntil("breakfast") { activity.text(R.id.tvStatusBreakfast) == activity.getString(R.string.str_eaten) }
        activity.click(R.id.btnLunchN)
        waitUntil("lunch") { activity.text(R.id.tvStatusLunch) == activity.getString(R.string.str_no_eat) }
        activity.click(R.id.cbMenses)
        waitUntil("menses") { activity.find<CheckBox>(R.id.cbMenses).isChecked }
        activity.click(R.id.btnNoAction)
        waitUntil("no action") { activity.text(R.id.tvNoAction) != null }

        activity.click(R.id.tvEditWeight)
        // The weight dialog refuses an empty entry, zero, and a number that ends in a point, but
        // accepts 58.5, which is then shown with a " kg" suffix.
        assertFalse("empty", activity.enter(""))
        assertFalse("zero", activity.enter("0"))
        assertFalse("no digits after the point", activity.enter("58."))
        assertTrue(activity.enter("58.5"))
        waitUntil("weight") { activity.text(R.id.tvWeight) == "58.5 kg" }

        activity.click(R.id.tvEditWater)
        // The water dialog refuses 4.5 litres and accepts 1.5.
        assertFalse("above four", activity.enter("4.5"))
        assertTrue(activity.enter("1.5"))
        waitUntil("water") { activity.text(R.id.tvWater) == "1.5 L" }
        // At 1.5 L the container holds three children, and the premium test expects two at 1.0 L,
        // which in both cases is one child per half litre.
        assertEquals(3, activity.find<LinearLayout>(R.id.llContainWater).childCount)

        // On the first day of a month, yesterday falls in the previous month, which is why the
        // grid is chosen by month and not simply by pager position.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }
        // A tap on yesterday in the month grid: the pager holds this month's grid and the one before.
        val months = (activity.find<ViewGroup>(R.id.calendarView).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        (0 until months.childCount).map(months::getChildAt).first { ReflectionHelpers.getField<Int>(it, "mMonth") == yesterday.get(Calendar.MONTH) }
            .accessibilityNodeProvider.performAction(yesterday.get(Calendar.DATE), AccessibilityNodeInfo.ACTION_CLICK, null)
        // Both fields hidden means the newly selected day shows none of today's records.
        waitUntil("yesterday") { activity.text(R.id.tvStatusBreakfast) == null && activity.text(R.id.tvWeight) == null }
        // The empty day offers the breakfast input buttons again.
        assertEquals(View.VISIBLE, activity.find<View>(R.id.btnBreakfastY).visibility)
    }

    @Test
    fun aPremiumUserFillsTheWaterGlassAndAManHasNoMensesRow() {
        // The backend record is changed before the screen opens; the test expects avatarGender 1
        // to hide the menses row and premium to swap the water edit link for the glass.
        backendUser(email).apply { isPremium = true; avatarGender = 1 }
        val activity = openToday()
        assertEquals(View.GONE, activity.find<View>(R.id.viewMenses).visibility)
        assertEquals(View.GONE, activity.find<View>(R.id.tvEditWater).visibility)
        // Each tap on the glass adds half a litre: 0 → 0.5 L, then 0.5 → 1.0 L.
        activity.click(R.id.viewGlassOfWater)
        waitUntil("half a litre") { activity.text(R.id.tvWater) == "0.5 L" }
        activity.click(R.id.viewGlassOfWater)
        waitUntil("a litre") { activity.text(R.id.tvWater) == "1.0 L" }
        assertEquals(2, activity.find<LinearLayout>(R.id.llContainWater).childCount)
    }

    @Test
    fun aFriendsDayIsReadOnlyAndShowsWhatTheyShare() {
        backendUser(email).isPremium = true
        val friend = signUp("Omi")
        backendUser(friend).avatarGender = 1
        befriend(friend, email)
        val today = DateUtils.getToday()
        // Every call is made as the friend, and blockingFirst waits for each response, so the
        // friend's weight, breakfast and setting exist before the viewer opens the calendar.
        actingAs(friend) { service ->
            service.setNormalCalendar(NormalCalendarRequest(today, "weight", "61")).blockingFirst()
            service.setNormalCalendar(NormalCalendarRequest(today, "breakfast", "1")).blockingFirst()
            service.setFriendSetting(FriendSettingRequest("action", email)).blockingFirst()
        }
        val activity = openToday()
        activity.open<SelectFriendFragment>(R.id.tvSelectFriend)
        val friends = activity.find<RecyclerView>(R.id.rvFriends)
        waitUntil("the friends") { friends.childCount == 1 }
        friends.getChildAt(0).performClick()
        activity.waitFor<CalendarFragment>()
        // The stored "61" is shown as "61 kg" with no decimal added.
        waitUntil("the friend's day") { activity.text(R.id.tvWeight) == "61 kg" }
        assertEquals("Omi", activity.text(R.id.tvSelectFriend))
        // On a friend's day the action, weight-edit and action-controller views are hidden and the
        // menses box is disabled.
        assertEquals(View.GONE, activity.find<View>(R.id.viewAction).visibility)
        assertEquals("a man's day has no menses row", View.GONE, activity.find<View>(R.id.viewMenses).visibility)
        assertEquals(View.GONE, activity.find<View>(R.id.tvEditWeight).visibility)
        assertEquals(View.GONE, activity.find<View>(R.id.viewControllerAction).visibility)
        assertFalse(activity.find<CheckBox>(R.id.cbMenses).isEnabled)

        // The friend's meal status and water glass take no taps: nothing is written into the viewer's own day.
        activity.click(R.id.tvStatusBreakfast)
        assertEquals(View.GONE, activity.find<View>(R.id.btnBreakfastY).visibility)
        activity.click(R.id.viewGlassOfWater)
        // A tap that should change nothing gives no event to wait on, so the test pauses and idles
        // before checking the viewer's own water for today on the server.
        Thread.sleep(500)
        idle()
        assertTrue(service().getCalendar(today, email).blockingFirst().data.water.isNullOrBlank())
    }
}
