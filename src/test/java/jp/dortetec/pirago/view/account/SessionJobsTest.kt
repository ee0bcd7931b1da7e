/*
 * Runs start-up and sign-out flows through the real MainActivity. The language test picks an entry
 * from the picker dialog and checks that the choice is stored and then applied as the locale of
 * the next launch. The log-out test prepares a session, an album passcode and a photo file, then
 * checks that confirming log-out clears all three and returns to login with an empty back stack.
 * The permission test builds the activity by hand to capture its camera request, then feeds
 * results back through the activity's permission dispatch to reach the alert that closes the app.
 */
package jp.dortetec.pirago.view.account

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import jp.dortetec.pirago.PiApplication
import jp.dortetec.pirago.R
import jp.dortetec.pirago.click
import jp.dortetec.pirago.open
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.model.SettingModel
import jp.dortetec.pirago.commons.utils.ImageUtils
import jp.dortetec.pirago.idle
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.startApp
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.login.LoginFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.selectlanguage.LanguageFragment
import jp.dortetec.pirago.view.setting.SettingFragment
import jp.dortetec.pirago.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

/** Language, log-out and the permissions asked at start. */
@RunWith(RobolectricTestRunner::class)
class SessionJobsTest {

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
    }

    @Test
    fun thePickedLanguageIsSavedAndAppliedAtTheNextStart() {
        val controller = stubs.host.PhoneHost.launch()
        controller.get().waitFor<LanguageFragment>()
        controller.get().click(R.id.tvSelectLanguage)
        // This picker is a platform AlertDialog, not the AppCompat one used for the other dialogs.
        val picker = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // Position 1 is the second entry; the assertion below expects it to store "ja".
        picker.listView.performItemClick(null, 1, 1)
        idle()
        // The choice is stored as soon as it is picked, before Save is pressed.
        assertEquals("ja", UserManager.getLanguage())
        val activity = controller.get()
        activity.waitFor<LanguageFragment>()
        activity.open<LoginFragment>(R.id.btnSave)
        // After saving, strLanguage must also hold the chosen code.
        assertEquals("ja", UserManager.strLanguage)

        // A separate start reads the saved language, so the new activity's configuration locale
        // shows that it is applied at launch.
        val next = startApp()
        next.waitFor<LoginFragment>()
        assertEquals("ja", next.resources.configuration.locales[0].language)
    }

    @Test
    fun logOutClearsTheSessionAndTheAlbum() {
        signIn("Jun")
        // A passcode-protected album is set up so the test can check that log-out resets the
        // passcode to an empty string.
        UserManager.setSetting(SettingModel(isPassAlbum = true, passcode = "123456"))
        val activity = startApp()
        activity.waitFor<HomeFragment>()
        // A small placeholder file in the image output directory stands in for a taken photo;
        // log-out must delete it.
        val photo = File(ImageUtils.getImageOutputDirectory(activity), "PIRAGO-20260101_120000.jpg").apply { writeBytes(ByteArray(10)) }
        activity.open<SettingFragment>(R.id.ivRightButton)
        activity.click(R.id.btnLogout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.waitFor<LoginFragment>()
        assertNull(UserManager.loginData)
        assertEquals("", UserManager.getSetting().passcode)
        assertFalse(photo.exists())
        // After logging out, LoginFragment must be the only screen left.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)

        // A fresh start after log-out must land on login, which shows the cleared session was
        // written to storage.
        startApp().waitFor<LoginFragment>()
    }

    @Test
    fun aDeniedPermissionEndsTheAppThroughItsAlert() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Building with a launcher intent and setup() runs the full lifecycle, so the start-up
        // permission request has been made by the time the looper idles.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        val asked = shadowOf(activity).lastRequestedPermission
        // The camera permission must be the first in the request.
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0])
        // Packs names and results into the extras that Activity's dispatchRequestPermissionsResult
        // reads, and calls that non-public method by reflection with the captured request code, as
        // the platform would deliver a real answer.
        fun answer(names: Array<String>, results: IntArray) {
            val answer = Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results)
            ReflectionHelpers.callInstanceMethod<Unit>(activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(Int::class.javaPrimitiveType, asked.requestCode), ClassParameter.from(Intent::class.java, answer))
            idle()
        }
        // an interrupted request comes back with no result at all
        answer(emptyArray(), IntArray(0))
        // An empty answer must not end the app.
        assertFalse(activity.isFinishing)
        // A real denial of the requested permissions must bring up the permission-required alert.
        answer(asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(PiApplication.instance.getString(R.string.str_permission_require),
            alert.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // Missing buttons are dropped and only visible ones kept; the alert must offer exactly
        // one, and pressing it must finish the activity.
        val buttons = listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE).mapNotNull { alert.getButton(it) }
            .filter { it.visibility == android.view.View.VISIBLE }
        assertEquals(1, buttons.size)
        buttons.single().performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
