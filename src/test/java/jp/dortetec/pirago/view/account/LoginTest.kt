/*
 * Drives the login screen end to end against the stubbed backend: a successful login, field
 * validation, refused credentials and an account whose email is not yet verified. setUp fixes
 * English, starts MainActivity and waits for LoginFragment, so every test begins on that screen
 * with fresh preferences. Accounts are created through signUp, or through the service directly for
 * the unverified case, before the form is filled. Backend calls run asynchronously, so outcomes
 * that depend on an answer are awaited with waitFor or waitUntil instead of being asserted at
 * once.
 */
package jp.dortetec.pirago.view.account

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import jp.dortetec.pirago.R
import jp.dortetec.pirago.click
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.find
import jp.dortetec.pirago.newEmail
import jp.dortetec.pirago.shownMessage
import jp.dortetec.pirago.signUp
import jp.dortetec.pirago.startApp
import jp.dortetec.pirago.type
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.login.LoginFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.verifycode.VerifyCodeFragment
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import jp.dortetec.pirago.service
import jp.dortetec.pirago.commons.api.request.RegisterRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.host.PhoneHost

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        // Fixing the language before startApp keeps the string comparisons independent of the
        // device locale.
        UserManager.setStrLanguage("en")
        activity = startApp()
        activity.waitFor<LoginFragment>()
    }

    /**
     * Returns the warning text only while its view is visible and null otherwise, so
     * assertNull(warning(...)) means the warning is hidden, whatever text the view still holds.
     */
    private fun warning(id: Int): String? = activity.find<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * Fills both fields and presses the button without waiting; each caller decides which result
     * to wait for.
     */
    private fun logIn(email: String, password: String) {
        activity.type(R.id.edtAccount, email)
        activity.type(R.id.edtPass, password)
        activity.click(R.id.btnGo)
    }

    @Test
    fun aVerifiedUserLogsInAndReachesHome() {
        val email = signUp("Aki")
        logIn(email, "secret12")
        // A successful login must both reach HomeFragment and leave a token in UserManager.
        activity.waitFor<HomeFragment>()
        assertNotNull(UserManager.loginData?.accessToken)
    }

    @Test
    fun fieldsAreCheckedWhileTypingAndOnSubmit() {
        // Pressing Go with both fields empty must show the two "required" messages.
        activity.click(R.id.btnGo)
        assertEquals(activity.getString(R.string.str_email_is_required), warning(R.id.tvWarningEmail))
        assertEquals(activity.getString(R.string.str_pass_is_required), warning(R.id.tvWarningPass))

        // Typing alone must update the warnings, with no further press of Go, once the content is
        // invalid: a malformed email and a 5-character password.
        activity.type(R.id.edtAccount, "not-an-email")
        activity.type(R.id.edtPass, "12345")
        assertEquals(activity.getString(R.string.str_warning_email), warning(R.id.tvWarningEmail))
        assertEquals(activity.getString(R.string.str_warning_pass), warning(R.id.tvWarningPass))

        // Length bounds traced from the cases below: 5 characters are rejected, 33 are rejected,
        // 32 are accepted.
        activity.type(R.id.edtPass, "x".repeat(33))
        assertEquals(activity.getString(R.string.str_warning_pass), warning(R.id.tvWarningPass))

        activity.type(R.id.edtAccount, "someone@example.com")
        activity.type(R.id.edtPass, "x".repeat(32))
        // A valid email with a 32-character password must hide both warnings.
        assertNull(warning(R.id.tvWarningEmail))
        assertNull(warning(R.id.tvWarningPass))
    }

    @Test
    fun wrongCredentialsAreReported() {
        val email = signUp("Ben")
        logIn(email, "wrong-password")
        // The refusal comes back asynchronously, so the test polls for the incorrect-info message,
        // and a refused login must store no login data.
        waitUntil("the message") { shownMessage() == activity.getString(R.string.str_info_incorrect) }
        assertNull(UserManager.loginData)
    }

    @Test
    fun anUnverifiedAccountIsAskedForItsCode() {
        val email = newEmail("cai")
        // Registering through the service skips the verify-code step, which leaves an account
        // whose email is still unverified.
        service().register(RegisterRequest("Cai", email, "secret12")).blockingFirst()
        logIn(email, "secret12")
        waitUntil("the question") { shownMessage()?.contains("not verified") == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.waitFor<VerifyCodeFragment>()
        // The stub backend records the last code it issued for each email, so the test types the
        // real code.
        activity.type(R.id.otpView, PhoneHost.backend().lastCode(email)!!)
        activity.waitFor<HomeFragment>()
        // After verification Home must be the only screen, with no back-stack entry left that
        // leads back to the login or code screens.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }
}
