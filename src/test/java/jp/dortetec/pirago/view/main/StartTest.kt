/*
 * Checks the app's start: with nothing stored it first asks for a language and saving leads to
 * login, and with a stored login it goes straight to home with the user's name.
 */
package jp.dortetec.pirago.view.main

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.find
import jp.dortetec.pirago.open
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.startApp
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.login.LoginFragment
import jp.dortetec.pirago.view.selectlanguage.LanguageFragment
import jp.dortetec.pirago.waitFor
import android.app.AlertDialog
import android.widget.Button
import android.widget.TextView
import jp.dortetec.pirago.click
import jp.dortetec.pirago.idle
import org.robolectric.shadows.ShadowDialog
import stubs.host.PhoneHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
    }

    @Test
    fun firstStartAsksForTheLanguageAndSaveLeadsToLogin() {
        // No signIn here, so the app starts with no language or login stored.
        val app = PhoneHost.launch()
        app.get().waitFor<LanguageFragment>()
        app.get().click(R.id.tvSelectLanguage)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        idle()
        // The pick recreates the activity in Japanese.
        app.get().open<LoginFragment>(R.id.btnSave)
        // The chosen item makes the stored language ja, and the login button text is read in
        // Japanese.
        assertEquals("ja", UserManager.strLanguage)
        assertEquals("ログイン", app.get().find<Button>(R.id.btnGo).text.toString())
    }

    @Test
    fun startWithAStoredLoginShowsHomeWithTheUsersName() {
        // A login is stored before start, so the app opens home without the language or login
        // screens.
        signIn("Hana")
        val activity = startApp()
        activity.waitFor<HomeFragment>()
        jp.dortetec.pirago.waitUntil("the profile") { activity.find<TextView>(R.id.tvName).text == "Hana" }
    }
}
