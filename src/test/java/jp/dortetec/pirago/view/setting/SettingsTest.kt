/*
 * Tests of the settings screen: membership text for free and premium users, copying the user ID,
 * switching the language and sending a contact message. Each test signs in as Mao and changes
 * backend data first if it needs to. openSettings() then starts the app and waits on home until
 * the profile name shows. Only after that does it open settings, so the screen reads the account
 * as the backend holds it.
 */
package jp.dortetec.pirago.view.setting

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import jp.dortetec.pirago.PiApplication
import jp.dortetec.pirago.R
import jp.dortetec.pirago.backendUser
import jp.dortetec.pirago.click
import jp.dortetec.pirago.clipboardText
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.find
import jp.dortetec.pirago.open
import jp.dortetec.pirago.idle
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.startApp
import jp.dortetec.pirago.type
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.contactus.ContactUsFragment
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.main.MainActivity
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
import org.robolectric.shadows.ShadowToast
import stubs.host.PhoneHost
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Mao's e-mail, used to find the matching backend user and their uid or id.
     */
    private lateinit var email: String

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        email = signIn("Mao")
    }

    private fun openSettings(): MainActivity {
        val activity = startApp()
        activity.waitFor<HomeFragment>()
        // Waits for Mao's name on home so that the profile has loaded before settings opens.
        waitUntil("the profile") { activity.find<TextView>(R.id.tvName).text == "Mao" }
        activity.open<SettingFragment>(R.id.ivRightButton)
        return activity
    }

    @Test
    fun aFreeUserIsOfferedMembershipAndCopiesTheUserId() {
        val activity = openSettings()
        // A free user sees the payment text, no expiry date, and an offer to become a member.
        assertEquals(activity.getString(R.string.str_payment), activity.find<TextView>(R.id.tvCurrentPlan).text)
        assertEquals(View.GONE, activity.find<View>(R.id.tvExpireDate).visibility)
        assertEquals(activity.getString(R.string.str_become_member), activity.find<Button>(R.id.btnPremiumPlan).text)

        val uid = backendUser(email).uid
        assertEquals(uid, activity.find<TextView>(R.id.tvUserIDSettings).text.toString())
        activity.click(R.id.btnCopySettings)
        // Copying puts the same uid that the screen shows into the clipboard.
        assertEquals(uid, clipboardText())
        assertEquals(activity.getString(R.string.str_copied_clipboard), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPremiumUserSeesThePlanAndItsExpiry() {
        // Set on the backend before the app starts, so the plan and expiry shown come from the
        // loaded account.
        backendUser(email).apply {
            isPremium = true
            currentPlan = "Premium, one month"
            expiredDate = 1_800_000_000_000
        }
        val activity = openSettings()
        assertEquals(activity.getString(R.string.str_current_plan) + " Premium, one month", activity.find<TextView>(R.id.tvCurrentPlan).text)
        // The expected date is formatted from the same millisecond value with the JVM's default
        // locale and time zone, so it matches the screen's yyyy/MM/dd output.
        assertEquals(activity.getString(R.string.str_payment_exprire_date) + " " + SimpleDateFormat("yyyy/MM/dd").format(Date(1_800_000_000_000)),
            activity.find<TextView>(R.id.tvExpireDate).text)
        assertEquals(activity.getString(R.string.str_change_plan), activity.find<Button>(R.id.btnPremiumPlan).text)
    }

    @Test
    fun theLanguageIsSwitchedFromSettings() {
        val activity = openSettings()
        activity.click(R.id.tvSelectLanguage)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 2, 2)
        idle()
        assertEquals("vi", UserManager.strLanguage)
        // Both the stored field and getLanguage() must report "vi".
        assertEquals("vi", UserManager.getLanguage())
        // A fresh start must pick up the saved language: the first locale is "vi" and the home
        // title is the Vietnamese text.
        val restarted = startApp()
        assertEquals("vi", restarted.resources.configuration.locales[0].language)
        restarted.waitFor<HomeFragment>()
        assertEquals("Trang chủ", restarted.tvTitle?.text.toString())
    }

    @Test
    fun aMessageToUsIsSentOnlyWithText() {
        val activity = openSettings()
        activity.open<ContactUsFragment>(R.id.btnContact)
        activity.type(R.id.edtInputContent, "   ")
        // Text of spaces only keeps send disabled.
        assertFalse(activity.find<Button>(R.id.btnSendContact).isEnabled)
        activity.type(R.id.edtInputContent, "The water glass is great. ")
        assertTrue(activity.find<Button>(R.id.btnSendContact).isEnabled)
        // Sending returns to settings and shows the success toast.
        activity.open<SettingFragment>(R.id.btnSendContact)
        assertEquals(activity.getString(R.string.str_send_contact_successfully), ShadowToast.getTextOfLatestToast())
        // The backend stores the message with the sender's id; the trailing space typed above is
        // gone from what is stored.
        assertEquals("The water glass is great.", PhoneHost.backend().contacts.last { it.first == backendUser(email).id }.second)
    }
}
