/*
 * Tests the email verification screen against an account that setUp registers through the service
 * but does not verify. Each test pushes VerifyCodeFragment directly with the email and optionally
 * the password, skipping the screens that normally lead there. With the password a correct code
 * goes on to Home, without it to the login screen, and a wrong code keeps the screen open. The
 * resend test confirms the dialog, checks that a new code was issued and advances the main looper
 * clock to see the resend button disabled and then enabled again.
 */
package jp.dortetec.pirago.view.account

import android.widget.Button
import androidx.appcompat.app.AlertDialog
import jp.dortetec.pirago.R
import jp.dortetec.pirago.click
import jp.dortetec.pirago.service
import jp.dortetec.pirago.commons.api.request.RegisterRequest
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.find
import jp.dortetec.pirago.newEmail
import jp.dortetec.pirago.shownMessage
import jp.dortetec.pirago.startApp
import jp.dortetec.pirago.type
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.login.LoginFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.verifycode.VerifyCodeFragment
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import jp.dortetec.pirago.commons.utils.FragmentUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import java.time.Duration
import stubs.host.PhoneHost

@RunWith(RobolectricTestRunner::class)
class VerifyCodeTest {

    private lateinit var activity: MainActivity
    private lateinit var email: String

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        UserManager.setStrLanguage("en")
        email = newEmail("gen")
        // blockingFirst waits for the registration to finish, so the stub backend already holds a
        // code for this email before the app starts.
        service().register(RegisterRequest("Gen", email, "secret12")).blockingFirst()
        activity = startApp()
        activity.waitFor<LoginFragment>()
    }

    private fun openCodeScreen(password: String?) {
        // The password argument decides where a correct code leads: Home when present, login when
        // null.
        FragmentUtils.pushFragment(activity, VerifyCodeFragment.newInstance(email, password))
        activity.waitFor<VerifyCodeFragment>()
    }

    @Test
    fun theMailedCodeVerifiesAndWithThePasswordLogsIn() {
        openCodeScreen("secret12")
        activity.type(R.id.otpView, PhoneHost.backend().lastCode(email)!!)
        activity.waitFor<HomeFragment>()
    }

    @Test
    fun withoutThePasswordTheCodeLeadsToLogin() {
        openCodeScreen(null)
        activity.type(R.id.otpView, PhoneHost.backend().lastCode(email)!!)
        // Polls the container because the move to login comes after an asynchronous backend
        // answer.
        waitUntil("login") { activity.supportFragmentManager.findFragmentById(R.id.container) is LoginFragment }
    }

    @Test
    fun aWrongCodeIsReported() {
        openCodeScreen("secret12")
        // Picks a six-digit code that is sure to differ from the one issued: the fallback is used
        // only when the issued code equals the first value.
        val wrong = if (PhoneHost.backend().lastCode(email) == "123456") "654321" else "123456"
        activity.type(R.id.otpView, wrong)
        // The refusal text comes from the stub backend, so it is compared as a literal, and the
        // screen must stay on the code entry.
        waitUntil("the message") { ShadowToast.getTextOfLatestToast() == "The code is not correct." }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is VerifyCodeFragment)
    }

    @Test
    fun resendAsksFirstThenSendsANewCodeAndWaitsAMinute() {
        openCodeScreen("secret12")
        val first = PhoneHost.backend().lastCode(email)
        activity.click(R.id.btnVerifyCode)
        // Resend first asks for confirmation; nothing is sent until the positive button is
        // pressed.
        assertEquals(activity.getString(R.string.text_title_code), shownMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the answer") { shownMessage() == activity.getString(R.string.text_verification) }
        assertNotEquals(first, PhoneHost.backend().lastCode(email))
        // After a resend the button stays disabled so no second code can be requested at once.
        assertFalse(activity.find<Button>(R.id.btnVerifyCode).isEnabled)
        // Moves the paused main looper's clock 61 seconds ahead, past the one-minute wait, so the
        // delayed task that enables the button again has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(activity.find<Button>(R.id.btnVerifyCode).isEnabled)
    }
}
