/*
 * Robolectric tests of the exercise screens reached from the calendar day. A free user adds, edits
 * and deletes exercises through dialogs; a premium user picks from the exercise catalogue and its
 * kinds, sets a time with a picker, and clears the day. Each test signs in during setUp, and
 * openActions goes through today's calendar into SettingActionFragment. The rows helper flattens
 * each list row into one "name minutes" string, so a whole list is checked with a single
 * comparison.
 */
package jp.dortetec.pirago.view.calendar

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.backendUser
import jp.dortetec.pirago.click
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
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.dialog.AddExerciseDialog
import jp.dortetec.pirago.view.dialog.EditActionTimeDialog
import jp.dortetec.pirago.view.dialog.EditActionTimePickerDialog
import jp.dortetec.pirago.view.listexercise.ListExerciseFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.settingaction.SettingActionFragment
import jp.dortetec.pirago.view.subexercise.SubExerciseFragment
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExerciseTest {

    private lateinit var email: String

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        email = signIn("Pia")
    }

    private fun openActions(): MainActivity {
        val activity = openToday("Pia")
        activity.open<SettingActionFragment>(R.id.tvEditAction)
        return activity
    }

    /** Name and minutes of each row of a list. */
    private fun MainActivity.rows(list: Int, name: Int, minutes: Int? = null): List<String> =
        rowTexts(list, name).zip(minutes?.let { rowTexts(list, it) } ?: rowTexts(list, name).map { null }) { n, m -> n + (m?.let { " $it" } ?: "") }

    private fun MainActivity.row(list: Int, index: Int): View = rowsOf(list)[index]

    /**
     * The screen's add button and the dialog's confirm button share the id btnAddExercise; the
     * second lookup is made on the dialog view, so the two do not clash.
     */
    private fun MainActivity.addByHand(name: String, minutes: String) {
        click(R.id.btnAddExercise)
        val dialog = dialogView(AddExerciseDialog.TAG)
        dialog.findViewById<EditText>(R.id.edtActionName).setText(name)
        dialog.findViewById<EditText>(R.id.edtAddActionTime).setText(minutes)
        dialog.findViewById<Button>(R.id.btnAddExercise).performClick()
        idle()
    }

    @Test
    fun exercisesAreAddedEditedAndDeletedByHand() {
        val activity = openActions()
        // An empty name leaves the dialog open with its name warning shown; the following lines
        // keep working in that same dialog.
        activity.addByHand("", "30")
        assertEquals(View.VISIBLE, activity.dialogView(AddExerciseDialog.TAG).findViewById<View>(R.id.tvWarningActionName).visibility)
        // A minutes field holding only "." keeps the add button disabled.
        activity.dialogView(AddExerciseDialog.TAG).findViewById<EditText>(R.id.edtAddActionTime).setText(".")
        assertFalse(activity.dialogView(AddExerciseDialog.TAG).findViewById<Button>(R.id.btnAddExercise).isEnabled)
        activity.dialogView(AddExerciseDialog.TAG).findViewById<Button>(R.id.btnCancel).performClick()
        activity.addByHand("Walk", "30")
        activity.addByHand("Yoga", "20")
        // The typed "30" and "20" come back as "30 min" and "20 min".
        waitUntil("two rows") { activity.rows(R.id.rvActions, R.id.tvExercise, R.id.btnActionTime) == listOf("Walk 30 min", "Yoga 20 min") }

        activity.row(R.id.rvActions, 1).findViewById<Button>(R.id.btnActionTime).performClick()
        val edit = activity.dialogView(EditActionTimeDialog.TAG)
        // 1440 minutes is refused and the msg_over_body_weight message is shown, so the row is
        // opened again for an accepted value.
        edit.findViewById<EditText>(R.id.edtEditTime).setText("1440")
        edit.findViewById<Button>(R.id.btnOk).performClick()
        idle()
        assertEquals(activity.getString(R.string.msg_over_body_weight), shownMessage())
        activity.row(R.id.rvActions, 1).findViewById<Button>(R.id.btnActionTime).performClick()
        activity.dialogView(EditActionTimeDialog.TAG).findViewById<EditText>(R.id.edtEditTime).setText("15")
        activity.dialogView(EditActionTimeDialog.TAG).findViewById<Button>(R.id.btnOk).performClick()
        waitUntil("the new minutes") { activity.rows(R.id.rvActions, R.id.tvExercise, R.id.btnActionTime) == listOf("Walk 30 min", "Yoga 15 min") }

        // the row slid open shows its delete label
        activity.row(R.id.rvActions, 0).findViewById<View>(R.id.tvDeleteExercise).performClick()
        // Deleting the first row leaves only Yoga.
        waitUntil("the row gone") { activity.rows(R.id.rvActions, R.id.tvExercise) == listOf("Yoga") }

        activity.pressBack()
        activity.waitFor<CalendarFragment>()
        // Back on the day, the total equals the only remaining row, 15 min.
        waitUntil("the total") { activity.find<TextView>(R.id.tvTotalTime).text == "15 min" }
    }

    @Test
    fun aPremiumUserPicksFromTheExerciseListAndClearsTheDay() {
        backendUser(email).isPremium = true
        val activity = openActions()
        // For a premium user the same add button opens the catalogue list instead of the
        // hand-entry dialog used in the first test.
        activity.open<ListExerciseFragment>(R.id.btnAddExercise)
        waitUntil("the exercises") { activity.rows(R.id.rvExercise, R.id.tvExercise) == listOf("Walking", "Running", "Strength", "Yoga") }
        activity.row(R.id.rvExercise, 0).performClick()
        activity.waitFor<SubExerciseFragment>()
        waitUntil("the kinds") { activity.rows(R.id.rvSubExercise, R.id.tvExercise) == listOf("Slow walk", "Brisk walk") }
        activity.row(R.id.rvSubExercise, 1).findViewById<Button>(R.id.btnRegisterExercise).performClick()
        idle()
        activity.open<SettingActionFragment>(R.id.btnConfirmRegistration)
        waitUntil("the registered exercise") { activity.rows(R.id.rvActions, R.id.tvExercise, R.id.btnActionTime) == listOf("Brisk walk 10 min") }

        activity.row(R.id.rvActions, 0).findViewById<Button>(R.id.btnActionTime).performClick()
        val picker = activity.dialogView(EditActionTimePickerDialog.TAG)
        // A premium user edits time with a picker: 1 hour and 5 minutes give 1 × 60 + 5 = 65
        // minutes.
        picker.findViewById<TimePicker>(R.id.timePicker).apply { hour = 1; minute = 5 }
        picker.findViewById<Button>(R.id.btnOk).performClick()
        waitUntil("65 minutes") { activity.rows(R.id.rvActions, R.id.tvExercise, R.id.btnActionTime) == listOf("Brisk walk 65 min") }

        activity.open<ListExerciseFragment>(R.id.btnAddExercise)
        waitUntil("the exercises") { activity.find<RecyclerView>(R.id.rvExercise).childCount == 4 }
        activity.row(R.id.rvExercise, 0).performClick()
        activity.waitFor<SubExerciseFragment>()
        // Clearing all exercises returns to the calendar, and the day shows the no-action button
        // again because nothing is left.
        activity.open<CalendarFragment>(R.id.btnClearAllExercise)
        waitUntil("an empty day") { activity.find<View>(R.id.btnNoAction).visibility == View.VISIBLE }
    }
}
