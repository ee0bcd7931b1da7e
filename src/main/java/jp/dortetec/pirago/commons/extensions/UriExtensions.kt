package jp.dortetec.pirago.commons.extensions

import android.app.Activity
import android.net.Uri
import android.webkit.MimeTypeMap

/**
 * Lấy ra tên định dạng của ảnh..
 * @receiver Uri
 * @param activity Activity
 * @return String?
 */
fun Uri.getFileExtension(activity: Activity): String? {
    val contentResolver = activity.contentResolver
    // Returns an extension such as "jpg". It is null when the resolver has no type or the type is
    // unknown.
    return MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(this))
}
