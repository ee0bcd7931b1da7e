/*
 * Returns a new, filtered bitmap that is mirrored horizontally and then rotated 90 degrees.
 */
package jp.dortetec.pirago.commons.extensions

import android.graphics.Bitmap
import android.graphics.Matrix

fun Bitmap.flip(): Bitmap {
    val m = Matrix()
    m.preScale(-1f, 1f)
    m.postRotate(90f)
    val src = this
    return Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true)
}
