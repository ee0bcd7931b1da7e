package jp.dortetec.pirago.commons.extensions

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

/**
 * Thiết lập tính khả dụng cho View.
 * @receiver View
 * @param isEnable Boolean
 */
fun View.setEnable(isEnable: Boolean) {
    // A disabled view is dimmed to half opacity as well as ignoring input.
    if (isEnable) {
        alpha = 1.0f
        isEnabled = true
    } else {
        alpha = 0.5f
        isEnabled = false
    }
}

/**
 * Thêm hiệu ứng View Fade-In.
 * @receiver View
 * @param duration Long
 */
fun View.setAnimFadeIn(duration: Long? = 100L) {
    // A null duration falls back to 100 ms. Assigning the animation does not start it; it plays
    // from the view's next drawn frame.
    val fadeIn = AlphaAnimation(0f, 1f)
    fadeIn.interpolator = DecelerateInterpolator()
    fadeIn.duration = duration ?: 100L

    val animation = AnimationSet(false)
    animation.addAnimation(fadeIn)
    this.animation = fadeIn
}

/**
 * Thêm hiệu ứng View Fade-Out.
 * @receiver View
 * @param duration Long
 */
fun View.setAnimFadeOut(duration: Long? = 100L) {
    // Without fillAfter the view is fully visible again once the fade ends, unless it is hidden
    // separately.
    val fadeOut = AlphaAnimation(1f, 0f)
    fadeOut.interpolator = DecelerateInterpolator()
    fadeOut.duration = duration ?: 100L

    val animation = AnimationSet(false)
    animation.addAnimation(fadeOut)
    this.animation = fadeOut
}

/**
 * Đặt drawable ở cuối TextView.
 */
fun TextView.setDrawableEnd(res : Int) {
    // Takes a drawable resource id; the other three sides are cleared with 0.
    setCompoundDrawablesWithIntrinsicBounds(0,0,res,0)
}
