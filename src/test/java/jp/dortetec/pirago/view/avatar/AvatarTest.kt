/*
 * Drives the avatar editor opened from Home for a signed-in user: defaults, the part lists, reset,
 * gender switch, premium-only parts and saving back to the stub backend. openEditor waits until
 * the body-weight label shows its default, so the part lists have loaded before any pick. pick
 * opens a part's popup list from the application's latest popup window and clicks the entry whose
 * TypeModel name matches. Saved values are checked on the backend user record, where each part is
 * stored as an integer id in a map keyed by gender.
 */
package jp.dortetec.pirago.view.avatar

import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import jp.dortetec.pirago.PiApplication
import jp.dortetec.pirago.R
import jp.dortetec.pirago.backendUser
import jp.dortetec.pirago.click
import jp.dortetec.pirago.clickDialogButton
import jp.dortetec.pirago.find
import jp.dortetec.pirago.open
import jp.dortetec.pirago.idle
import jp.dortetec.pirago.openHome
import jp.dortetec.pirago.pressBack
import jp.dortetec.pirago.shownMessage
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.premium.UpgradePremiumFragment
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AvatarTest {

    private lateinit var email: String

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        email = signIn("Emi")
    }

    private fun openEditor(): MainActivity {
        val activity = openHome("Emi")
        activity.open<SettingAvatarFragment>(R.id.imgEditAvatar)
        // Waiting on the body label shows the parts have been loaded and applied before the test
        // reads or picks anything.
        waitUntil("the defaults") { activity.text(R.id.tvBodyWeight) == "Standard" }
        return activity
    }

    private fun MainActivity.text(id: Int) = find<TextView>(id).text.toString()

    /** Opens the choice list of a part and picks the entry with this name. */
    private fun MainActivity.pick(part: Int, name: String) {
        click(part)
        val content = shadowOf(PiApplication.instance).latestPopupWindow.contentView
        // The popup's content is either the ListView itself or a container holding it as its first
        // child; both layouts are handled.
        val list = content as? android.widget.ListView ?: (content as android.view.ViewGroup).getChildAt(0) as android.widget.ListView
        // Takes the first entry with that name; a missing name throws and fails the test at that
        // pick.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as jp.dortetec.pirago.commons.api.model.TypeModel).name == name }
        list.performItemClick(null, position, position.toLong())
        // Lets the item click's effects reach the labels before the caller reads them.
        idle()
    }

    @Test
    fun theAvatarIsPickedPreviewedResetAndSaved() {
        val activity = openEditor()
        assertTrue(activity.find<RadioButton>(R.id.rbFemale).isChecked)
        // Defaults for the female avatar, which the editor opens with when nothing else has been
        // saved.
        assertEquals(listOf("Light", "Bob", "Black", "T-shirt"), listOf(R.id.tvSkinColor, R.id.tvHairStyle, R.id.tvHairColor, R.id.tvClothes).map { activity.text(it) })
        // The preview image is drawn from a backend response, so it is awaited and not checked at
        // once.
        waitUntil("the preview from the backend") { activity.find<ImageView>(R.id.imgBody).drawable != null }

        activity.pick(R.id.tvBodyWeight, "Slim")
        activity.pick(R.id.tvSkinColor, "Dark")
        // Reset must bring back the default body weight after the picks above.
        activity.click(R.id.btnReset)
        assertEquals("Standard", activity.text(R.id.tvBodyWeight))

        activity.click(R.id.rbMale)
        // Switching gender loads that gender's own default hair style.
        assertEquals("Short", activity.text(R.id.tvHairStyle))
        activity.pick(R.id.tvHairStyle, "Crew cut")
        activity.pick(R.id.tvHairColor, "Brown")
        activity.pick(R.id.tvClothes, "Suit")
        activity.pick(R.id.tvSkinColor, "Medium")
        activity.open<HomeFragment>(R.id.btnSave)
        val saved = backendUser(email)
        assertEquals(1, saved.avatarGender)
        // The avatar saved under key 1, matching avatarGender 1, must hold the id of each pick in
        // the listed order of parts.
        assertEquals(listOf(1, 2, 2, 5, 5, 5), listOf("gender", "body", "skin", "clothes", "hair_style", "hair_color").map { saved.avatars.getValue(1)[it].asInt })
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun savedPartsMissingFromTheListsFallBackToTheFirstEntries() {
        // Ids absent from the lists are stored for skin and hair style on the backend before the
        // editor opens.
        backendUser(email).avatars.getValue(0).apply { addProperty("skin", 99); addProperty("hair_style", 99) }
        val activity = openEditor()
        assertEquals(listOf("Light", "Bob"), listOf(R.id.tvSkinColor, R.id.tvHairStyle).map { activity.text(it) })
        activity.open<HomeFragment>(R.id.btnSave)
        // Saving writes the fallback entries' ids, 1 for both parts, back over the unknown 99s.
        assertEquals(listOf(1, 1), listOf("skin", "hair_style").map { backendUser(email).avatars.getValue(0)[it].asInt })
    }

    @Test
    fun premiumPartsAreOfferedWithTheUpgrade() {
        val activity = openEditor()
        activity.pick(R.id.tvClothes, "Kimono")
        activity.click(R.id.btnSave)
        // Saving a premium-only part as a non-premium user must show the premium message.
        assertEquals(activity.getString(R.string.msg_only_premium_user), shownMessage())
        clickDialogButton(activity.getString(R.string.ok))
        activity.waitFor<UpgradePremiumFragment>()
        // The refused save must leave the stored clothes id unchanged at 1.
        assertEquals(1, backendUser(email).avatars.getValue(0)["clothes"].asInt)

        backendUser(email).isPremium = true
        // After the premium flag is set on the backend, the two back presses leave the upgrade and
        // editor screens so that reopening the editor reloads the user.
        activity.pressBack()
        activity.pressBack()
        val again = openEditor()
        again.pick(R.id.tvClothes, "Kimono")
        again.open<HomeFragment>(R.id.btnSave)
        // Once the user is premium the same choice saves, storing clothes id 3.
        assertEquals(3, backendUser(email).avatars.getValue(0)["clothes"].asInt)
    }
}
