/*
 * An image view that always measures itself square, with its side taken from the width spec.
 */
package jp.dortetec.pirago.commons.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

class SquareImageView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    // Height follows the width so the view stays square.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getDefaultSize uses the spec size for AT_MOST and EXACTLY, and the suggested minimum
        // width when the spec is UNSPECIFIED.
        val width = View.getDefaultSize(suggestedMinimumWidth,
            widthMeasureSpec)
        setMeasuredDimension(width, width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Passes the width as the new height too, so the superclass sees a square size.
        super.onSizeChanged(w, w, oldw, oldh)
    }
}
