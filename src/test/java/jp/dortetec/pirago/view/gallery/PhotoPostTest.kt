/*
 * Checks what can be done from a photo's detail screen: posting it to the rankings as a meal or a
 * before/after, and deleting it. openPhoto writes one JPEG into the album, opens the album and
 * taps it, so each test starts on the detail of exactly that photo. Options are reached through
 * option, which opens the import dialog from the right button and taps one entry. Premium is set
 * on the backend user, and the posts the backend records for this user are read back through
 * myPosts to check kind, days and text.
 */
package jp.dortetec.pirago.view.gallery

import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.DevicePhotos
import jp.dortetec.pirago.R
import jp.dortetec.pirago.backendUser
import jp.dortetec.pirago.click
import jp.dortetec.pirago.open
import jp.dortetec.pirago.clickDialogButton
import jp.dortetec.pirago.commons.utils.ImageUtils
import jp.dortetec.pirago.dialogView
import jp.dortetec.pirago.idle
import jp.dortetec.pirago.openHome
import jp.dortetec.pirago.pressBack
import jp.dortetec.pirago.rowsOf
import jp.dortetec.pirago.shownMessage
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.dialog.ImportImageDialog
import jp.dortetec.pirago.view.dialog.InputDayDialog
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.photodetail.PhotoDetailFragment
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.host.PhoneHost
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoPostTest {

    /**
     * Xia's email from signIn, used to find the matching backend user.
     */
    private lateinit var email: String

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        email = signIn("Xia")
    }

    private fun openPhoto(): MainActivity {
        val activity = openHome("Xia")
        // It is the only file in the album, so row 0 is this photo.
        File(ImageUtils.getImageOutputDirectory(activity), "PIRAGO-20261201_080000.jpg").writeBytes(DevicePhotos.jpeg(0xFF44AA44.toInt()))
        activity.open<GalleryFragment>(R.id.llAlbumView)
        activity.rowsOf(R.id.rvGallery)[0].performClick()
        activity.waitFor<PhotoDetailFragment>()
        return activity
    }

    /**
     * Opens the options dialog and taps the entry with the given id; idle lets the tap's work
     * finish before the caller checks messages.
     */
    private fun MainActivity.option(id: Int) {
        click(R.id.ivRightButton)
        dialogView(ImportImageDialog.TAG).findViewById<android.view.View>(id).performClick()
        idle()
    }

    /**
     * Posts stored by the host's backend whose user id matches the signed-in user, in stored
     * order.
     */
    private fun myPosts() = PhoneHost.backend().posts.filter { it.userId == backendUser(email).id }

    @Test
    fun postingToTheRankingsIsForPremiumMembers() {
        val activity = openPhoto()
        // Without premium both post options only show the premium-only message and create no post.
        activity.option(R.id.llMeal)
        assertEquals(activity.getString(R.string.str_premium_only), shownMessage())
        activity.option(R.id.llShare)
        assertEquals(activity.getString(R.string.str_premium_only), shownMessage())
        assertTrue(myPosts().isEmpty())
    }

    @Test
    fun aPremiumUserPostsAMealAndABeforeAfterWithItsDays() {
        // Premium is set before openPhoto, so it is in place when the screens load.
        backendUser(email).isPremium = true
        val activity = openPhoto()
        // a photo that can no longer be read is reported as not posted
        val photo = ImageUtils.getImageOutputDirectory(activity).listFiles()!!.single()
        // The bytes are kept so the same photo can be written back after the failed attempt.
        val bytes = photo.readBytes()
        photo.delete()
        activity.option(R.id.llMeal)
        activity.dialogView(InputDayDialog.TAG).findViewById<Button>(R.id.btnSave).performClick()
        idle()
        // With the file gone, saving in the days dialog reports the post as failed.
        assertEquals(activity.getString(R.string.str_post_photo_failed), shownMessage())
        photo.writeBytes(bytes)

        activity.option(R.id.llMeal)
        activity.dialogView(InputDayDialog.TAG).findViewById<EditText>(R.id.edtInputComment).setText("Green curry")
        activity.dialogView(InputDayDialog.TAG).findViewById<Button>(R.id.btnSave).performClick()
        // The meal post succeeds with its comment; success is read from the latest toast.
        waitUntil("the meal post") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.str_post_photo_success) }

        activity.option(R.id.llShare)
        val days = activity.dialogView(InputDayDialog.TAG)
        // Days of 0 and an empty field both leave save disabled; 30 is then accepted.
        days.findViewById<EditText>(R.id.edtInputDay).setText("0")
        assertFalse(days.findViewById<Button>(R.id.btnSave).isEnabled)
        days.findViewById<EditText>(R.id.edtInputDay).setText("")
        assertFalse(days.findViewById<Button>(R.id.btnSave).isEnabled)
        days.findViewById<EditText>(R.id.edtInputDay).setText("30")
        days.findViewById<Button>(R.id.btnSave).performClick()
        waitUntil("the before/after post") { myPosts().size == 2 }
        // Two posts in order: the meal with 0 days and the before/after with 30, the comment
        // staying on the meal.
        assertEquals(listOf("meal" to 0, "before_after" to 30), myPosts().map { it.kind to it.days })
        assertEquals("Green curry", myPosts()[0].content)
    }

    @Test
    fun cancellingThePostLeavesBackWorkingAndThePhotoIsDeleted() {
        backendUser(email).isPremium = true
        val activity = openPhoto()
        activity.option(R.id.llShare)
        // The days dialog closes only through its buttons, not with the back key.
        val days = (activity.supportFragmentManager.findFragmentByTag(InputDayDialog.TAG) as DialogFragment).dialog!!
        days.onBackPressed()
        assertTrue(days.isShowing)
        activity.dialogView(InputDayDialog.TAG).findViewById<Button>(R.id.btnCancel).performClick()
        // After cancelling, back still works from the detail screen and returns to the album.
        activity.pressBack()
        activity.waitFor<GalleryFragment>()

        activity.rowsOf(R.id.rvGallery)[0].performClick()
        activity.waitFor<PhotoDetailFragment>()
        // Deleting asks first; confirming returns to the album and leaves the folder empty.
        activity.option(R.id.llDelete)
        assertEquals(activity.getString(R.string.str_confirm_delete_image), shownMessage())
        clickDialogButton(activity.getString(R.string.str_delete))
        activity.waitFor<GalleryFragment>()
        assertEquals(0, ImageUtils.getImageOutputDirectory(activity).listFiles()!!.size)
    }
}
