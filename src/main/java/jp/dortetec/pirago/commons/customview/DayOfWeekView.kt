/*
 * Shows one day cell of a week strip: it inflates a layout with day-of-week, date and today views,
 * fills them from a date string in fillData, and passes clicks to onClickDayListener with that
 * same string. setToday only restyles a cell that is already inflated. onClickDayListener is
 * lateinit, so it must be set before the cell is clicked.
 */
package jp.dortetec.pirago.commons.customview

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.extensions.getDayOfMonth
import jp.dortetec.pirago.commons.extensions.toDayOfWeek
import jp.dortetec.pirago.commons.listener.DayOfWeekClickListener

@SuppressLint("ViewConstructor")
class DayOfWeekView(context: Context) : LinearLayout(context) {
    lateinit var onClickDayListener: DayOfWeekClickListener

    init {
        inflate(context, R.layout.item_day_of_week, this)
    }

    fun fillData(date: String) {
        // Weight 1 lets sibling cells in a LinearLayout parent share the space equally.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f)

        findViewById<TextView>(R.id.tvDayOfWeek)?.text = getDayOfWeek(date)

        findViewById<TextView>(R.id.tvDate)?.text = date.getDayOfMonth()

        setOnClickListener {
            onClickDayListener.onClickDayListener(date)
        }
    }

    fun setToday() {
        findViewById<TextView>(R.id.tvToday)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvDate).setBackgroundResource(R.drawable.bg_circle_base_color)
        findViewById<TextView>(R.id.tvDate).setTextColor(resources.getColor(R.color.white, null))
    }

    private fun getDayOfWeek(date: String): String {
        // Maps the English full day names from toDayOfWeek to short labels from resources; any
        // other text gives an empty label.
        return when (date.toDayOfWeek()) {
            "Monday" -> resources.getString(R.string.str_mo)
            "Tuesday" -> resources.getString(R.string.str_tu)
            "Wednesday" -> resources.getString(R.string.str_we)
            "Thursday" -> resources.getString(R.string.str_th)
            "Friday" -> resources.getString(R.string.str_fr)
            "Saturday" -> resources.getString(R.string.str_sa)
            "Sunday" -> resources.getString(R.string.str_su)
            else -> ""
        }
    }
}
