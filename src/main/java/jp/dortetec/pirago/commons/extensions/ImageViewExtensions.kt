/*
 * ImageView helpers that hand a URL, URI or bitmap to ImageUtils for loading, clear the view to
 * transparent, or tint it. Each loader and clear does nothing when the receiver is null, so
 * callers need no null check.
 */
package jp.dortetec.pirago.commons.extensions

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.utils.ImageUtils

fun ImageView?.setImage(imageUrl: String) {
    if (this != null) {
        ImageUtils.loadImageUrl(imageUrl, this)
    }
}

fun ImageView?.setImageWithUri(imageUri: String) {
    if (this != null) {
        ImageUtils.loadImageUri(imageUri, this)
    }
}

fun ImageView?.setImageWithUri(imageUri: Uri) {
    if (this != null) {
        ImageUtils.loadImageUri(imageUri, this)
    }
}

fun ImageView?.setImageWithBitmap(bitmap: Bitmap) {
    if (this != null) {
        ImageUtils.loadImageBitmap(bitmap, this)
    }
}

fun ImageView?.clear() {
    this?.setImageResource(android.R.color.transparent)
}

/**
 * SRC_IN keeps each pixel's alpha but replaces its color with the resolved color resource, so an
 * icon keeps its shape; black is the default.
 */
fun ImageView.setSvgColor(@ColorRes color: Int = R.color.black) {
    setColorFilter(
        ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN
    )
}
