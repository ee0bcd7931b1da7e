/*
 * Serves JPEG files from a temporary folder as content URIs under the device.photos authority, so
 * tests can hand the app pictures to open. install registers the provider with Robolectric. add
 * writes a picture and returns its URI, which openFile later maps back to the file by its last
 * path segment.
 */
package jp.dortetec.pirago

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.webkit.MimeTypeMap
import org.robolectric.Robolectric
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The phone's own pictures, as a picker hands them out: content URIs of files in a folder.
 */
class DevicePhotos : ContentProvider() {
    companion object {
        const val AUTHORITY = "device.photos"
        /**
         * Created once on first use and shared by every provider instance, so files added before
         * install are still found.
         */
        private val folder: File by lazy { createTempDir("device-photos") }

        fun install() {
            Robolectric.setupContentProvider(DevicePhotos::class.java, AUTHORITY)
        }

        /** A picture of one colour saved on the phone under this name; its content URI. */
        fun add(name: String, color: Int = Color.rgb(200, 120, 80)): Uri {
            File(folder, name).writeBytes(jpeg(color))
            return Uri.parse("content://$AUTHORITY/$name")
        }

        fun jpeg(color: Int): ByteArray {
            // A 40 by 30 bitmap filled with one colour, compressed at quality 90.
            val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).drawColor(color)
            return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        }
    }

    override fun onCreate() = true

    override fun getType(uri: Uri): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(uri.lastPathSegment!!.substringAfterLast('.'))

    /**
     * Files open read-only, whatever mode is asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(folder, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}
