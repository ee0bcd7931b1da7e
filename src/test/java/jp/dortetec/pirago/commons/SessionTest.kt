/*
 * Checks session state and error-message mapping without driving any screen, running under
 * Robolectric so the application's resources are available. The first test walks a session through
 * its stages: no login data at first, then a stored token and profile that read back unchanged,
 * then nothing once the login is cleared. The second test feeds three kinds of failure to
 * messageError and compares each result with the string resource the user would see. Each test
 * starts with usePreferencesOfThisTest, so what one test stores cannot leak into the next.
 */
package jp.dortetec.pirago.commons

import jp.dortetec.pirago.PiApplication
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.LoginDataModel
import jp.dortetec.pirago.commons.api.model.UserDetailModel
import jp.dortetec.pirago.commons.extensions.messageError
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.usePreferencesOfThisTest
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
    }

    @Test
    fun loginAndProfileAreKeptUntilLogout() {
        // The null check relies on setUp having given this test its own empty preferences; a token
        // left by another test would fail here.
        assertNull(UserManager.loginData)
        UserManager.loginData = LoginDataModel(tokenType = "Bearer", accessToken = "token-1")
        UserManager.setUserDetail(userDetail = UserDetailModel(id = 7, email = "a@example.com", isPremium = true))

        assertEquals("token-1", UserManager.loginData?.accessToken)
        assertEquals("a@example.com", UserManager.userDetail.email)
        assertTrue(UserManager.userDetail.isPremium)

        // Only loginData is asserted after clearing, so this test does not pin down what happens
        // to the stored user detail.
        UserManager.clearDataLogin()
        assertNull(UserManager.loginData)
    }

    @Test
    fun errorsMapToTheirMessages() {
        val resources = PiApplication.instance.resources
        // Retrofit's Response.error needs a non-2xx code and a body, so an empty body with 404 is
        // enough to build the HttpException that messageError must map to the not-found text.
        val notFound = HttpException(Response.error<Any>(404, "".toResponseBody()))
        assertEquals(resources.getString(R.string.str_request_not_found), notFound.messageError())
        // A bare IOException stands for a network failure, while any other exception type, here
        // IllegalStateException, must fall through to the generic error text.
        assertEquals(resources.getString(R.string.str_unable_connect_internet), IOException().messageError())
        assertEquals(resources.getString(R.string.str_an_error_occurred), IllegalStateException().messageError())
    }
}
