/*
 * Callback that passes the clicked day as a date string.
 */
package jp.dortetec.pirago.commons.listener

interface DayOfWeekClickListener {
    fun onClickDayListener(date:String)
}
