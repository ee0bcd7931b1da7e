/*
 * Manages image files in the app's image output directory. It copies content from a Uri into a
 * newly named jpg there, builds unique timestamped names, and deletes files by name or all at
 * once. createNewImage opens the Uri, createTemporalFileFrom streams the bytes into the file named
 * by createImageFile, and the path of that file is returned.
 */
package jp.dortetec.pirago.commons.utils

import android.app.Activity
import android.net.Uri
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import jp.dortetec.pirago.commons.constants.AppConstants

object StorageUtils {

    fun deleteFileIfExist(activity: Activity, fileName: String) {
        // The file name is taken as relative to the output directory.
        val imagePath =
            ImageUtils.getImageOutputDirectory(activity).path + "/" + fileName
        val file = File(imagePath)
        if (file.exists()) {
            file.delete()
        }
    }

    fun createNewImage(activity: Activity, imageUri: Uri): String? {
        // A Uri without an authority returns null without opening anything. Open or copy failures
        // are printed and also give null.
        if (imageUri.authority == null) return null
        try {
            // use closes the stream even when openInputStream gives null, and the return inside it
            // leaves createNewImage with the file path.
            activity.contentResolver.openInputStream(imageUri).use { inputStream -> return createTemporalFileFrom(activity, inputStream)?.path}
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    @Throws(IOException::class)
    private fun createTemporalFileFrom(activity: Activity, inputStream: InputStream?):File? {
        var targetFile: File? = null
        // A null stream creates no file and yields null.
        if (inputStream != null) {
            var read: Int
            val buffer = ByteArray(8 * 1024)
            targetFile = createImageFile(activity)
            FileOutputStream(targetFile).use { outputStream ->
                while (inputStream.read(buffer).also { read = it } != -1) {
                    outputStream.write(buffer, 0, read)
                }
                outputStream.flush()
            }

        }
        return targetFile
    }

    /**
     * The name is leading part, "-", timestamp, then the jpg extension. No file is created here.
     * A name already taken within one timestamp gets a count before the extension, so photos
     * imported together don't overwrite each other.
     */
    fun createImageFile(activity: Activity): File {
        var fileName = AppConstants.PHOTO_NAME_LEADING + "-"
        val timeStamp = SimpleDateFormat(AppConstants.DATE_FORMAT, activity.resources.configuration.locale).format(System.currentTimeMillis())
        fileName += timeStamp
        var file = File(ImageUtils.getImageOutputDirectory(activity), fileName + AppConstants.IMAGE_EXTENSION_JPG)
        var count = 1
        // For example, if PREFIX-TS.jpg exists, PREFIX-TS-1.jpg is tried, then PREFIX-TS-2.jpg,
        // until a name is free.
        while (file.exists()) file = File(file.parentFile, fileName + "-" + count++ + AppConstants.IMAGE_EXTENSION_JPG)
        return file
    }

    fun deleteAllImage(activity: Activity) {
        // walk visits the directory itself and everything below it, but each entry is deleted by
        // its name directly inside the output directory.
        ImageUtils.getImageOutputDirectory(activity).walk().forEach {
            deleteFileIfExist(activity, it.name)
        }
    }

}
