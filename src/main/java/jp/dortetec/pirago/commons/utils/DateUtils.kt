/*
 * Date-to-string helpers: one reformats a date string through the toCalendar extension, and the
 * others format epoch milliseconds or the current date, shifted by whole days, with
 * SimpleDateFormat in the default time zone.
 */
package jp.dortetec.pirago.commons.utils

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.extensions.toCalendar
import jp.dortetec.pirago.commons.extensions.zeroLeading

object DateUtils {
    @Throws(ParseException::class)
    fun getDateTitleFromCalendar(dateString: String): String {
        val calendar = dateString.toCalendar()
        var day = calendar.get(Calendar.DATE).zeroLeading()
        // Calendar.MONTH is zero-based, so January's 0 becomes 1 before padding.
        var month = (calendar.get(Calendar.MONTH) + 1).zeroLeading()
        val year = calendar.get(Calendar.YEAR).zeroLeading()
        val hour = calendar.get(Calendar.HOUR_OF_DAY).zeroLeading()
        val min = calendar.get(Calendar.MINUTE).zeroLeading()
        // Produces year/month/day hour:minute, with each part passed through zeroLeading and the
        // hour on the 24-hour clock.
        return "$year/$month/$day $hour:$min"
    }

    fun getDateFrom(timeMillis: Long, dateFormat: String): String {
        // A new formatter is built on each call from the caller's pattern; an invalid pattern
        // throws IllegalArgumentException.
        val format = SimpleDateFormat(dateFormat)
        val date = Date(timeMillis)
        return format.format(date)
    }

    fun getToday(): String {
        val dateFormat: DateFormat = SimpleDateFormat(AppConstants.DATE_FORMAT_YYYY_MM_DD)
        val calendar = Calendar.getInstance()
        return dateFormat.format(calendar.time)
    }

    fun getPreviousDate(numPrev: Int): String {
        val calendar = Calendar.getInstance()
        // calendar.add carries across month and year boundaries, so going back 1 day from the
        // first of a month gives the previous month's last day; a negative count moves forward.
        calendar.add(Calendar.DATE, -numPrev)
        val dateFormat: DateFormat = SimpleDateFormat(AppConstants.DATE_FORMAT_YYYY_MM_DD)
        return dateFormat.format(calendar.time)
    }
}
