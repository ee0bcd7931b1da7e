/*
 * Covers both password flows: recovering a forgotten password by mail and changing a known one
 * from the settings. Recovery starts from the login screen, survives a configuration change,
 * validates the email and then reads the new password out of the mail that the stub backend
 * recorded. The change flow opens PasswordFragment from SettingFragment and steps through
 * required-field, mismatch, length and wrong-current-password checks before a valid change. Both
 * tests confirm the outcome by logging in through the service directly, not through the UI.
 */
package jp.dortetec.pirago.view.account

import android.view.View
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.click
import jp.dortetec.pirago.commons.api.request.LoginRequest
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.find
import jp.dortetec.pirago.idle
import jp.dortetec.pirago.open
import jp.dortetec.pirago.service
import jp.dortetec.pirago.shownMessage
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.signUp
import jp.dortetec.pirago.startApp
import jp.dortetec.pirago.type
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.login.LoginFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.password.PasswordFragment
import jp.dortetec.pirago.view.setting.SettingFragment
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.host.PhoneHost

@RunWith(RobolectricTestRunner::class)
class PasswordTest {

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        UserManager.setStrLanguage("en")
    }

    /**
     * Same visibility rule as the other screen tests: null means the warning view is hidden.
     */
    private fun MainActivity.warning(id: Int): String? = find<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * True when a direct login call returns an access token, which checks the backend state
     * without touching the screens.
     */
    private fun loginWorks(email: String, password: String) =
        service().login(LoginRequest(email, password)).blockingFirst().data?.accessToken != null

    @Test
    fun aForgottenPasswordIsReplacedByOneSentByMail() {
        val email = signUp("Hiro")
        val controller = PhoneHost.launch()
        controller.get().waitFor<LoginFragment>()
        controller.get().open<PasswordFragment>(R.id.tvForgotPassword)
        // turning the phone keeps the form
        val activity = controller.recreate().get()
        activity.waitFor<PasswordFragment>()
        // llForgotPwd being visible after the recreate shows the fragment came back in
        // forgot-password mode and not in change mode.
        assertEquals(View.VISIBLE, activity.find<View>(R.id.llForgotPwd).visibility)

        // A truncated address must be refused locally with the email-format warning before
        // anything is sent.
        activity.type(R.id.edtEmail, "hiro@")
        activity.click(R.id.btnSave)
        assertEquals(activity.getString(R.string.str_warning_email), activity.warning(R.id.tvWarningEmail))

        activity.type(R.id.edtEmail, email)
        activity.click(R.id.btnSave)
        waitUntil("the answer") { shownMessage() == activity.getString(R.string.str_recover_pwd_sent_mail) }
        // Takes the newest mail addressed to this email and keeps the text after "password is ",
        // which is the generated password that must then log in.
        val newPassword = PhoneHost.backend().mails.last { it.first == email }.second.substringAfter("password is ")
        assertTrue(loginWorks(email, newPassword))
    }

    @Test
    fun thePasswordIsChangedAfterItsChecks() {
        val email = signIn("Iku")
        val activity = startApp()
        activity.waitFor<HomeFragment>()
        activity.open<SettingFragment>(R.id.ivRightButton)
        activity.open<PasswordFragment>(R.id.btnChangePassword)

        activity.click(R.id.btnSave)
        // The required message is built as the field label followed by the shared "is required"
        // suffix, so both parts are compared together.
        assertEquals("Current password" + activity.getString(R.string.str_is_required), activity.warning(R.id.tvWarningOldPass))

        activity.type(R.id.edtOldPassword, "secret12")
        activity.type(R.id.edtNewPassword, "newsecret")
        // The two new passwords differ only in the case of the last letter, which shows the match
        // check is case-sensitive.
        activity.type(R.id.edtReEnterPassword, "newsecreT")
        activity.click(R.id.btnSave)
        assertEquals(activity.getString(R.string.str_pwd_and_reenter_doesnt_match), activity.warning(R.id.tvWarningConfirmNewPass))

        // too short: a matching pair keeps its length warning, and a short current password sends nothing
        activity.type(R.id.edtNewPassword, "new12")
        activity.type(R.id.edtReEnterPassword, "new12")
        activity.click(R.id.btnSave)
        // Once the pair matches, the warning under the confirm field switches from mismatch to
        // length.
        assertEquals(activity.getString(R.string.str_warning_pass), activity.warning(R.id.tvWarningConfirmNewPass))
        // The current password is cut to 5 characters so that only its length warning remains to
        // block the request.
        activity.type(R.id.edtOldPassword, "sec12")
        activity.type(R.id.edtNewPassword, "newsecret")
        activity.type(R.id.edtReEnterPassword, "newsecret")
        activity.click(R.id.btnSave)
        // Nothing is expected to happen here, so there is no condition to wait for; the main
        // looper gets a bounded number of turns for any request that was wrongly started before
        // the test checks that no toast appeared.
        repeat(30) { idle(); Thread.sleep(10) }
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertEquals(activity.getString(R.string.str_warning_pass), activity.warning(R.id.tvWarningOldPass))
        // A valid, matching new pair must clear the warning under the confirm field even while the
        // old-password warning keeps the form from being sent.
        assertEquals(null, activity.warning(R.id.tvWarningConfirmNewPass))

        activity.type(R.id.edtOldPassword, "wrong-one")
        activity.type(R.id.edtNewPassword, "newsecret")
        activity.type(R.id.edtReEnterPassword, "newsecret")
        activity.click(R.id.btnSave)
        // The refusal text is the stub backend's message as the toast shows it, not a string
        // resource.
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "The current password is not correct." }

        activity.type(R.id.edtOldPassword, "secret12")
        activity.type(R.id.edtNewPassword, "newsecret")
        activity.type(R.id.edtReEnterPassword, "newsecret")
        // A successful change is expected to go back to SettingFragment, so pressing Save is done
        // through open and waits for that screen.
        activity.open<SettingFragment>(R.id.btnSave)
        assertEquals(activity.getString(R.string.str_change_pwd_success), ShadowToast.getTextOfLatestToast())
        assertTrue(loginWorks(email, "newsecret"))
        // Changing the password must not end the current session.
        assertNotNull(UserManager.loginData)
    }
}
