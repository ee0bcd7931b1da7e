/*
 * Extension helpers that report a file's MIME type, a formatted date for a file found by name
 * inside a directory tree, and whether a file decodes as a bitmap. getCreationDate walks this
 * directory for an entry with the given file's name. It formats that entry's creation time on O
 * and later, or its last-modified time before O, through one of two private formatters that both
 * end in DateUtils.getDateTitleFromCalendar.
 */
package jp.dortetec.pirago.commons.extensions

import android.app.Activity
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.utils.DateUtils
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes
import java.nio.file.attribute.FileTime
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

fun File.getMimeType(activity: Activity): String? {
    val type: String?
    val uri = Uri.fromFile(this)
    type = if (uri.scheme == "content") {
        activity.contentResolver.getType(Uri.fromFile(this))
    } else {
        // The extension is cut from the file URI string and lowercased before lookup, so PHOTO.JPG
        // is looked up as jpg; an unknown extension gives null.
        val extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(this).toString())
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase())
    }
    return type
}

fun File.getCreationDate(file: File): String {
    // From O, where java.nio.file begins, the creation time is read through it; otherwise the
    // last-modified time is used instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The walk returns the first entry whose name matches; only names are compared, not paths.
        for (walkedFile in this.walk()) {
            if (file.name == walkedFile.name) {
                return Files.readAttributes(walkedFile.toPath(), BasicFileAttributes::class.java).creationTime()
                    .convertToUTCTimeZone()
            }
        }
    } else {
        for (walkedFile in this.walk()) {
            if (file.name == walkedFile.name) {
                // Removes the PHOTO_NAME_LEADING prefix plus its hyphen from the DateUtils title.
                return walkedFile.getLastModifiedDate().replace("${AppConstants.PHOTO_NAME_LEADING}-", "")
            }
        }
    }
    // With no matching entry, the current time comes back in Date.toString form, not the DateUtils
    // format.
    return Date().toString()
}

/**
 * FileTime.toString gives ISO-8601 text, which is parsed in GMT with the zoned pattern and
 * reformatted with DATE_FORMAT in the default zone.
 */
private fun FileTime.convertToUTCTimeZone(): String {
    val sdf = SimpleDateFormat(AppConstants.DATE_FORMAT_WITH_TIME_ZONE)
    sdf.timeZone = TimeZone.getTimeZone("GMT")

    val outputSdf = SimpleDateFormat(AppConstants.DATE_FORMAT)

    // A parse failure or a null result falls back to the current time instead of throwing.
    val date = try {
        sdf.parse(this.toString()) ?: Date()
    } catch (e: ParseException) {
        e.printStackTrace()
        Date()
    }
    val newDateString = outputSdf.format(date)

    return DateUtils.getDateTitleFromCalendar(newDateString)
}

private fun File.getLastModifiedDate(): String {
    val millis: Long = lastModified()
    val date = Date(millis)
    val sdf = SimpleDateFormat(AppConstants.DATE_FORMAT)
    val formattedDateString = sdf.format(date)

    return DateUtils.getDateTitleFromCalendar(formattedDateString)
}

fun File.isImage(): Boolean {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(absolutePath, options)
    // Only bounds are decoded, so no pixels are allocated; both sizes stay -1 when the file cannot
    // be decoded.
    return options.outWidth != -1 && options.outHeight != -1
}
