/*
 * A ViewPager that ignores touch paging until setSwipePagingEnabled(true) is called. While
 * disabled, both touch hooks return false, so swipes never turn the page and only code can change
 * it.
 */
package jp.dortetec.pirago.commons.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NonSwipeableViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    private var swipeEnabled = false

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (swipeEnabled) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (swipeEnabled) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    fun setSwipePagingEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }
}
