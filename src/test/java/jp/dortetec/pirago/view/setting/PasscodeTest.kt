/*
 * Tests of the passcode in settings and of the locks it guards on the album and on pairing.
 * setPasscode() fills the set-passcode dialog and reports whether Save was enabled, clicking it
 * only then. enterPasscode() answers the check dialog that guarded actions open. The stored result
 * is read back through UserManager.getSetting(), and refusals through the latest toast. Each test
 * starts on the home screen after signing in as Lin.
 */
package jp.dortetec.pirago.view.setting

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ToggleButton
import androidx.fragment.app.DialogFragment
import jp.dortetec.pirago.R
import jp.dortetec.pirago.click
import jp.dortetec.pirago.dialogView
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.find
import jp.dortetec.pirago.open
import jp.dortetec.pirago.idle
import jp.dortetec.pirago.pressBack
import jp.dortetec.pirago.screen
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.startApp
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.dialog.CheckPasswordDialog
import jp.dortetec.pirago.view.dialog.SetPasswordDialog
import jp.dortetec.pirago.view.gallery.GalleryFragment
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.pairing.PairingFragment
import jp.dortetec.pirago.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PasscodeTest {

    /**
     * Started in setUp and held at the home screen before each test begins.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        signIn("Lin")
        activity = startApp()
        activity.waitFor<HomeFragment>()
    }

    /**
     * Returns Save's enabled state instead of failing, so a test can assert that an entry is
     * refused. idle() lets the dialog's result run before the caller checks it.
     */
    private fun setPasscode(first: String, again: String): Boolean {
        val view = activity.dialogView(SetPasswordDialog.TAG)
        view.findViewById<EditText>(R.id.edtPassword).setText(first)
        view.findViewById<EditText>(R.id.edtReEnterPassword).setText(again)
        val save = view.findViewById<Button>(R.id.btnSave)
        val allowed = save.isEnabled
        if (allowed) save.performClick()
        idle()
        return allowed
    }

    private fun enterPasscode(code: String) {
        val view = activity.dialogView(CheckPasswordDialog.TAG)
        view.findViewById<EditText>(R.id.edtPasscode).setText(code)
        // The check dialog confirms with its own btnSave; a wrong code is reported by toast.
        view.findViewById<Button>(R.id.btnSave).performClick()
        idle()
    }

    private fun openSettings() {
        activity.open<SettingFragment>(R.id.ivRightButton)
    }

    @Test
    fun aPasscodeIsSetChangedAndLocksTheAlbumAndPairing() {
        openSettings()
        // The album lock cannot be switched on while no passcode exists.
        assertFalse(activity.find<ToggleButton>(R.id.cbAlbumPass).isEnabled)
        activity.click(R.id.btnSetPassword)
        // Five characters keep Save disabled; six are enough to enable it.
        assertFalse("five characters are too few", setPasscode("12345", "12345"))
        // Mismatched entries still enable Save, but saving shows the mismatch toast and the stored
        // passcode stays empty.
        assertTrue(setPasscode("123456", "123457"))
        assertEquals(activity.getString(R.string.str_password_doesnt_match), ShadowToast.getTextOfLatestToast())
        assertEquals("", UserManager.getSetting().passcode)

        activity.click(R.id.btnSetPassword)
        setPasscode("123456", "123456")
        assertEquals("123456", UserManager.getSetting().passcode)
        // Once a passcode exists, the same button reads as change passcode.
        assertEquals(activity.getString(R.string.str_change_passcode), activity.find<Button>(R.id.btnSetPassword).text)

        activity.click(R.id.btnSetPassword)
        // Changing asks for the current code first, then opens the set dialog again.
        enterPasscode("123456")
        setPasscode("654321", "654321")
        assertEquals("654321", UserManager.getSetting().passcode)

        activity.find<ToggleButton>(R.id.cbAlbumPass).performClick()
        activity.find<ToggleButton>(R.id.cbPairingPass).performClick()
        // Both toggles are enabled now and store their flags at once.
        assertTrue(UserManager.getSetting().isPassAlbum && UserManager.getSetting().isPassPairing)

        activity.pressBack()
        activity.waitFor<HomeFragment>()
        activity.click(R.id.llAlbumView)
        // The old code is refused with a toast and the app stays on home.
        enterPasscode("123456")
        assertEquals(activity.getString(R.string.str_incorrect_passcode), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.screen is HomeFragment)
        activity.click(R.id.llAlbumView)
        enterPasscode("654321")
        activity.waitFor<GalleryFragment>()

        activity.pressBack()
        activity.waitFor<HomeFragment>()
        // Pairing is guarded by the same passcode as the album.
        activity.click(R.id.btnPairing)
        enterPasscode("654321")
        activity.waitFor<PairingFragment>()
    }

    @Test
    fun turningALockOffNeedsThePasscode() {
        // The passcode and the album lock are written straight into the setting, skipping the
        // dialogs.
        UserManager.setSetting(UserManager.getSetting().apply { passcode = "112233"; isPassAlbum = true })
        openSettings()
        val lock = activity.find<ToggleButton>(R.id.cbAlbumPass)
        lock.performClick()
        // A wrong code leaves the lock on, both on screen and in the stored setting.
        enterPasscode("000000")
        assertTrue(lock.isChecked)
        assertTrue(UserManager.getSetting().isPassAlbum)
        lock.performClick()
        // Only the right code turns the lock off.
        enterPasscode("112233")
        assertFalse(lock.isChecked)
        assertFalse(UserManager.getSetting().isPassAlbum)
    }
}
