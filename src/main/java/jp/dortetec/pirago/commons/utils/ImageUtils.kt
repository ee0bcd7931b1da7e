package jp.dortetec.pirago.commons.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import com.bumptech.glide.Glide
import jp.dortetec.pirago.PiApplication
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {
    /** The longer side of a photo prepared for upload. */
    private const val MAX_UPLOAD_SIZE = 1280

    /**
     * The album folder: the app's own pictures folder, made when missing.
     */
    fun getImageOutputDirectory(activity: Activity?): File {
        val context = activity ?: PiApplication.instance
        val directory = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir, "album")
        directory.mkdirs()
        return directory
    }

    fun loadImageUrl(url: String, imageView: ImageView) {
        Glide.with(imageView).load(url).into(imageView)
    }

    fun loadImageUri(uri: String, imageView: ImageView) {
        Glide.with(imageView).load(Uri.parse(uri)).into(imageView)
    }

    fun loadImageUri(uri: Uri, imageView: ImageView) {
        Glide.with(imageView).load(uri).into(imageView)
    }

    fun loadImageBitmap(bitmap: Bitmap, imageView: ImageView) {
        Glide.with(imageView).load(bitmap).into(imageView)
    }

    /**
     * The image at uri, scaled down to MAX_UPLOAD_SIZE on its longer side; null when it can't be
     * read as an image.
     */
    fun getBitmapFromUri(activity: Activity, uri: Uri): Bitmap? {
        val bitmap = try {
            activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            Timber.e(e)
            null
        } ?: return null
        val longer = maxOf(bitmap.width, bitmap.height)
        if (longer <= MAX_UPLOAD_SIZE) return bitmap
        val scale = MAX_UPLOAD_SIZE.toFloat() / longer
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    }

    /**
     * The whole image at uri; throws when it can't be read.
     */
    fun bitmapFromUri(activity: Activity, uri: Uri): Bitmap {
        return activity.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("Not an image: $uri")
    }

    /**
     * Writes the bitmap as a JPEG to file; null when it can't be written.
     */
    fun createJpgFromBitmap(bitmap: Bitmap, file: File): File? {
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file
        } catch (e: IOException) {
            Timber.e(e)
            null
        }
    }

    /**
     * The image at uri as the multipart form field named part.
     */
    fun createMultiPartImageFile(activity: Activity, uri: Uri, part: String): MultipartBody.Part {
        val bytes = activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        val name = uri.lastPathSegment ?: "image.jpg"
        return MultipartBody.Part.createFormData(part, name, bytes.toRequestBody("image/jpeg".toMediaType()))
    }
}
