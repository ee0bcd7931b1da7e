/*
 * A LinearLayout whose only job is to inflate item_view_line into itself.
 */
package jp.dortetec.pirago.commons.customview

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import jp.dortetec.pirago.R

@SuppressLint("ViewConstructor")
class ViewLineOfWater(context: Context) : LinearLayout(context) {
    init {
        inflate(context, R.layout.item_view_line, this)
    }
}
