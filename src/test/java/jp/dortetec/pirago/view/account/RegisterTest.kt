/*
 * Exercises the registration form from the login screen: a successful sign-up that leads to the
 * code screen, the checks on each field and the terms, the terms link, and an email already in
 * use. setUp starts the app, waits for LoginFragment and opens RegisterFragment, so every test
 * begins on an empty form. fill types all four fields, sets the terms checkbox and presses
 * Register in one step. Results are read from visible warnings, dialog or toast messages, and the
 * stub backend's record of mails and codes.
 */
package jp.dortetec.pirago.view.account

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.click
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.find
import jp.dortetec.pirago.open
import jp.dortetec.pirago.newEmail
import jp.dortetec.pirago.shownMessage
import jp.dortetec.pirago.signUp
import jp.dortetec.pirago.startApp
import jp.dortetec.pirago.type
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.dialog.WebViewDialog
import jp.dortetec.pirago.view.login.LoginFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.register.RegisterFragment
import jp.dortetec.pirago.view.verifycode.VerifyCodeFragment
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.host.PhoneHost

@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        UserManager.setStrLanguage("en")
        activity = startApp()
        activity.waitFor<LoginFragment>()
        activity.open<RegisterFragment>(R.id.tvRegister)
    }

    private fun warning(id: Int): String? = activity.find<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * The checkbox is set directly, not clicked, so the terms state is set whatever it was before.
     */
    private fun fill(name: String, email: String, password: String, again: String, terms: Boolean) {
        activity.type(R.id.edtName, name)
        activity.type(R.id.edtEmail, email)
        activity.type(R.id.edtPass, password)
        activity.type(R.id.edtPassConfirm, again)
        activity.find<CheckBox>(R.id.cbTermsOfUse).isChecked = terms
        activity.click(R.id.btnRegister)
    }

    @Test
    fun aNewUserRegistersAndIsAskedForTheMailedCode() {
        val email = newEmail("dana")
        fill("Dana", email, "secret12", "secret12", true)
        activity.waitFor<VerifyCodeFragment>()
        // The mail sent to the new address must contain the code the backend issued for it, which
        // ties the mail to the code the next screen expects.
        assertTrue(PhoneHost.backend().mails.any { it.first == email && it.second.contains(PhoneHost.backend().lastCode(email)!!) })
    }

    @Test
    fun everyFieldAndTheTermsAreChecked() {
        // All empty with the terms unchecked: every field warning must show, and the terms message
        // too.
        fill("", "", "", "", false)
        // Only the visibility of the name warning is checked, not its text.
        assertTrue(activity.find<TextView>(R.id.tvWarningName).visibility == View.VISIBLE)
        assertEquals(activity.getString(R.string.str_email_is_required), warning(R.id.tvWarningEmail))
        assertEquals(activity.getString(R.string.str_pass_is_required), warning(R.id.tvWarningPass))
        assertEquals(activity.getString(R.string.str_repass_required), warning(R.id.tvWarningPassConfirm))
        assertEquals(activity.getString(R.string.msg_agree_terms_of_use), shownMessage())

        // A truncated email and a 5-character password fail their format checks even though the
        // two passwords match.
        fill("Eli", "eli@", "short", "short", true)
        assertEquals(activity.getString(R.string.str_warning_email), warning(R.id.tvWarningEmail))
        assertEquals(activity.getString(R.string.str_warning_pass), warning(R.id.tvWarningPass))

        // Valid fields with a confirmation differing in its last character must show only the
        // re-enter warning and keep the form open.
        fill("Eli", newEmail("eli"), "secret12", "secret13", true)
        assertEquals(activity.getString(R.string.msg_warning_repass), warning(R.id.tvWarningPassConfirm))
        assertTrue(activity.screen() is RegisterFragment)
    }

    @Test
    fun theTermsLinkOpensTheTerms() {
        activity.click(R.id.tvTermsOfUse)
        // The terms open as a dialog fragment found by its tag, not as a new screen in the
        // container.
        assertTrue(activity.supportFragmentManager.findFragmentByTag(WebViewDialog.TAG) is WebViewDialog)
    }

    @Test
    fun anEmailAlreadyTakenIsReported() {
        val email = signUp("Fumi")
        fill("Fumi", email, "secret12", "secret12", true)
        waitUntil("the message") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.msg_email_already) }
        // A duplicate email is reported only by toast; the inline email warning must stay hidden.
        assertNull(warning(R.id.tvWarningEmail))
    }

    /**
     * The fragment currently in the main container, used to check which screen is showing.
     */
    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.container)
}
