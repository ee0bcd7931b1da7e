/*
 * Converts date strings, epoch values and display text with SimpleDateFormat and Gson's ISO 8601
 * parser. The two string formatters log a ParseException through Timber and return an empty
 * string. secondsToDate, toDayOfWeek and toDateLong let failures propagate. Each call builds its
 * own formatters.
 */
package jp.dortetec.pirago.commons.extensions

import com.google.gson.internal.bind.util.ISO8601Utils
import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import jp.dortetec.pirago.commons.constants.AppConstants
import timber.log.Timber

/**
 * Parses ISO 8601 input and formats it with toFormat in Locale.JAPAN. Unparseable text returns "".
 */
fun String?.toDateStringZ(toFormat: String = "yyyy/MM/dd HH:mm"): String {
    return try {
        val date = ISO8601Utils.parse(this, ParsePosition(0))
        SimpleDateFormat(toFormat, Locale.JAPAN).format(date)
    } catch (error: ParseException) {
        Timber.e(error)
        ""
    }
}

fun String?.toDateString(toFormat: String = "yyyy/MM/dd HH:mm", fromFormat: String = "yyyy-MM-dd HH:mm:ss"): String {
    val fmt1: SimpleDateFormat = SimpleDateFormat(fromFormat,
        Locale.getDefault())
    val fmt2: SimpleDateFormat = SimpleDateFormat(toFormat,
        Locale.getDefault())

    return try {
        // A null receiver is parsed as empty text, which fails and so also gives the empty result.
        fmt2.format(fmt1.parse(this.orEmpty()))
    } catch (error: ParseException) {
        Timber.e(error)
        ""
    }
}

fun String.secondsToDate(toFormat: String = "yyyy/MM/dd HH:mm"): String {
    val simpleDateFormat = SimpleDateFormat(toFormat)
    val calendar = Calendar.getInstance()
    // The receiver is whole seconds since the epoch, so "90" becomes 90,000 ms; a non-numeric
    // receiver throws.
    calendar.setTimeInMillis(this.toLong() * 1000)
    return simpleDateFormat.format(calendar.time)
}

fun Long.timeChat(): String {
    val forDate = SimpleDateFormat("EEE, yyyy/MM/dd", Locale.getDefault())
    val dateAfter = forDate.format(Date(this))
    val dateNow = forDate.format(Date(System.currentTimeMillis()))
    // Equal formatted days mean the timestamp is today, which shows HH:mm; any other day shows
    // month and day.
    return if (dateNow == dateAfter) SimpleDateFormat("HH:mm", Locale.getDefault()).format(this)
    else {
        SimpleDateFormat("MM dd", Locale.getDefault()).format(this)
    }
}

fun String.toDayOfWeek(): String {
    val simpleDateFormat = SimpleDateFormat(AppConstants.DATE_FORMAT_YYYY_MM_DD, Locale.ENGLISH)
    val date = simpleDateFormat.parse(this)
    // Locale.ENGLISH keeps the day names fixed, which lets callers match them as literal English
    // words.
    return SimpleDateFormat("EEEE", Locale.ENGLISH).format(date)
}

fun String.toDateLong(): Long {
    val simpleDateFormat = SimpleDateFormat(AppConstants.DATE_FORMAT_YYYY_MM_DD)
    val calendar = Calendar.getInstance()
    // Parses in the default time zone and returns that instant in epoch milliseconds.
    calendar.time = simpleDateFormat.parse(this)
    return calendar.timeInMillis
}

fun String.getDayOfMonth(): String {
    val list = when {
        this.contains("/") -> this.split("/")
        this.contains("-") -> this.split("-")
        else -> listOf()
    }
    // Only input that splits into exactly three parts returns its third part as written; anything
    // else gives "".
    return if (list.isNotEmpty() && list.size == 3) list[2] else ""
}
