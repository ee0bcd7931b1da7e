/*
 * Checks the album screen of MainActivity: importing pictures from the phone's picker, listing and
 * deleting album files, and taking photos with the camera screen. The activity is launched through
 * an ActivityController from PhoneHost so tests can pause, stop and resume it, which both the
 * picker round trip and the album reload need. DevicePhotos is installed before each test and
 * supplies picture URIs and JPEG bytes. Results are read two ways, the files in the album folder
 * and the file names the gallery adapter holds, so each check covers both disk and screen.
 */
package jp.dortetec.pirago.view.gallery

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.camera.view.CameraView
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.DevicePhotos
import jp.dortetec.pirago.R
import jp.dortetec.pirago.click
import jp.dortetec.pirago.clickDialogButton
import jp.dortetec.pirago.commons.api.model.ImageModel
import jp.dortetec.pirago.commons.utils.ImageUtils
import jp.dortetec.pirago.find
import jp.dortetec.pirago.open
import jp.dortetec.pirago.idle
import jp.dortetec.pirago.rowsOf
import jp.dortetec.pirago.shownMessage
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.camera.CameraFragment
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubs.host.PhoneHost
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    /**
     * Set by openAlbum; the activity property reads through it on each access, so it always gives
     * the controller's current activity.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        signIn("Wen")
        DevicePhotos.install()
    }

    private fun openAlbum() {
        controller = PhoneHost.launch()
        activity.waitFor<HomeFragment>()
        activity.open<GalleryFragment>(R.id.llAlbumView)
    }

    /**
     * The folder the app saves pictures in; file counts and names here are what the tests assert
     * against.
     */
    private fun album() = ImageUtils.getImageOutputDirectory(activity)

    /**
     * File names of the images the adapter holds, in display order; the cast assumes its data set
     * is a List<ImageModel>.
     */
    private fun shown(): List<String> = ((activity.find<RecyclerView>(R.id.rvGallery).adapter as jp.dortetec.pirago.view.gallery.adapter.GalleryAdapter)
        .dataSet as List<ImageModel>).map { File(it.imageUri).name }

    /** Picks pictures in the phone's picker, as the user leaves the app for it and comes back. */
    private fun pick(vararg names: String) {
        // The gallery choice must start a GET_CONTENT request for a result; the test keeps it to
        // answer later.
        activity.click(R.id.fabPhotograph)
        activity.click(R.id.viewGallery)
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
        // Stopping the activity mirrors leaving the app for the picker; the result is delivered
        // while stopped and the activity then started again, as on return.
        controller.pause().stop()
        val uris = names.map { DevicePhotos.add(it) }
        val data = Intent().apply {
            // All picked URIs go in one ClipData, the first as its initial item and the rest added
            // after it; at least one name is needed, or uris[0] throws.
            clipData = ClipData.newRawUri("photos", uris[0]).also { clip -> uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) } }
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data)
        controller.start().resume()
        idle()
    }

    @Test
    fun picturesAreImportedButOnlyImagesAndNoMoreThanTen() {
        openAlbum()
        // Of these four files only three are accepted as images, so three land in the folder and
        // in the list.
        pick("beach.jpg", "cake.png", "funny.gif", "scan.bmp")
        assertEquals(3, album().listFiles()!!.size)
        assertEquals(3, shown().size)

        // Eleven more with three already present: only ten are taken, bringing the folder to 13,
        // and the limit message shows.
        pick(*Array(11) { "many$it.jpeg" })
        assertEquals(activity.getString(R.string.str_reach_photo_number_limit), shownMessage())
        assertEquals(13, album().listFiles()!!.size)
    }

    @Test
    fun theNewestComesFirstAndSelectedPhotosAreDeleted() {
        openAlbum()
        // Modification times rise by 60_000 ms per index, so PIRAGO-new is the newest file and
        // must come first.
        listOf("PIRAGO-old.jpg", "PIRAGO-mid.jpg", "PIRAGO-new.jpg").forEachIndexed { i, name ->
            File(album(), name).apply { writeBytes(DevicePhotos.jpeg(0xFF336699.toInt())); setLastModified(1_700_000_000_000 + i * 60_000L) }
        }
        // The files were written outside the screen, so it is re-entered to list them.
        activity.pressBackToAlbum()
        assertEquals(listOf("PIRAGO-new.jpg", "PIRAGO-mid.jpg", "PIRAGO-old.jpg"), shown())

        var rows = activity.rowsOf(R.id.rvGallery)
        // A long click starts selection with row 0, and a plain click then adds row 2.
        rows[0].performLongClick()
        rows[2].performClick()
        assertTrue(rows[0].findViewById<CheckBox>(R.id.cbSelect).isChecked && rows[2].findViewById<CheckBox>(R.id.cbSelect).isChecked)
        // leaving the selection drops it
        activity.click(R.id.ivLeftButton)
        // Rows are fetched again after the selection is cleared; only row 1, the middle file, is
        // selected for deletion.
        rows = activity.rowsOf(R.id.rvGallery)
        rows[1].performLongClick()
        activity.click(R.id.ivRightButton)
        assertEquals(activity.getString(R.string.str_confirm_delete_image), shownMessage())
        // Cancel keeps all three files; only the delete button removes the selected one.
        clickDialogButton(activity.getString(R.string.cancel))
        assertEquals(3, album().listFiles()!!.size)
        activity.click(R.id.ivRightButton)
        clickDialogButton(activity.getString(R.string.str_delete))
        // PIRAGO-mid is gone from disk, and the list keeps newest-first order.
        assertEquals(setOf("PIRAGO-new.jpg", "PIRAGO-old.jpg"), album().listFiles()!!.map { it.name }.toSet())
        assertEquals(listOf("PIRAGO-new.jpg", "PIRAGO-old.jpg"), shown())
    }

    @Test
    fun aPhotoIsTakenOrDiscarded() {
        openAlbum()
        activity.click(R.id.fabPhotograph)
        val camera = activity.open<CameraFragment>(R.id.viewCamera)
        // a camera that has closed: the capture fails, is reported, and the preview comes back
        activity.find<CameraView>(R.id.cameraView).apply { ReflectionHelpers.setField(this, "lifecycleOwner", null) }
        activity.click(R.id.btnTakeImage)
        assertEquals(activity.getString(R.string.str_an_error_occurred), shownMessage())
        assertEquals(View.VISIBLE, activity.find<View>(R.id.cameraView).visibility)
        // Binding back to the camera fragment restores a working camera for the captures that
        // follow.
        activity.find<CameraView>(R.id.cameraView).bindToLifecycle(camera)

        activity.click(R.id.btnTakeImage)
        // A capture writes one file to the album before it is confirmed; discarding deletes it and
        // shows the preview again.
        waitUntil("the photo") { album().listFiles()!!.size == 1 }
        assertEquals(View.VISIBLE, activity.find<View>(R.id.llCameraConfirm).visibility)
        activity.click(R.id.btnDiscard)
        assertEquals(0, album().listFiles()!!.size)
        assertEquals(View.VISIBLE, activity.find<View>(R.id.cameraView).visibility)

        activity.click(R.id.btnTakeImage)
        waitUntil("the photo") { album().listFiles()!!.size == 1 }
        // Saving keeps the file and opens the album, which then lists the one photo.
        activity.open<GalleryFragment>(R.id.btnSaveImage)
        waitUntil("the album") { shown().size == 1 }
    }

    /** Re-enters the album screen so it lists the folder again. */
    private fun MainActivity.pressBackToAlbum() {
        // idle runs the pending work so shown() sees the reloaded list.
        controller.pause().resume()
        idle()
    }
}
