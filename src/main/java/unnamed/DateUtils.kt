/*
 * Parses, reformats and compares date text with SimpleDateFormat. The extension functions do the
 * work, each building a fresh formatter in the default locale and time zone, and the parsing ones
 * return null or false for text that does not parse. The DateUtils object wraps them for nullable
 * input, where null text yields null, and adds ISO-time parsing to milliseconds and a same-day
 * check. No formatter is shared between calls.
 */
package unnamed

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal fun String.convertDateFormat(
    oldPattern: String,
    newPattern: String,
): String? {
    // Built outside the try, so an invalid oldPattern throws IllegalArgumentException instead of
    // returning null.
    val parseSimpleDateFormat = SimpleDateFormat(oldPattern, Locale.getDefault())
    var newDateString: String?
    try {
        val calendar: Calendar = Calendar.getInstance()
        // The formatter is lenient by default, so out-of-range fields roll over. "2024-02-30" with
        // "yyyy-MM-dd" parses as 1 March 2024 and, with newPattern "dd/MM/yyyy", returns
        // "01/03/2024".
        val date: Date = parseSimpleDateFormat.parse(this) as Date
        calendar.time = date
        // Reuses the parsing formatter and changes only its pattern, so the time zone and locale
        // stay the ones used for parsing.
        val newSimpleDateFormat = parseSimpleDateFormat.apply { applyPattern(newPattern) }
        newDateString = newSimpleDateFormat.format(calendar.time)
    } catch (e: ParseException) {
        // Only a ParseException maps to null; an invalid newPattern still throws.
        newDateString = null
    }
    return newDateString
}

internal fun String.convertTimeZone(
    timeFormatPattern: String,
    newTimeZonePattern: String,
): String? {
    val parseSimpleDateFormat = SimpleDateFormat(timeFormatPattern, Locale.getDefault())
    val newDateString: String?
    try {
        val calendar: Calendar = Calendar.getInstance()
        // Fields missing from the pattern default to the epoch date, so "10:00" with "HH:mm"
        // becomes 1 January 1970, 10:00, in the default zone.
        calendar.time = parseSimpleDateFormat.parse(this)
        val newSimpleDateFormat = parseSimpleDateFormat.apply {
            // Input is parsed in the default zone and then printed in the new one. For example,
            // 10:00 parsed at UTC+7 prints as 03:00 in UTC. An unknown zone ID becomes GMT. "HH"
            // is the 24-hour clock, so 03:00 and 15:00 print as 03 and 15.
            timeZone = TimeZone.getTimeZone(newTimeZonePattern)
            // The output pattern is fixed whatever timeFormatPattern was, so the example above
            // prints "1970-01-01 03:00:00" for UTC.
            applyPattern("yyyy-MM-dd HH:mm:ss")
        }
        newDateString = newSimpleDateFormat.format(calendar.time)
    } catch (e: ParseException) {
        // Unlike the other helpers, this one logs the parse failure before returning null.
        Logger.logException(e)
        return null
    }

    return newDateString
}

fun Calendar.formatCalendar(pattern: String): String {
    val simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
    // Only the Date is formatted, so the output uses the default time zone, not the calendar's own
    // zone.
    return simpleDateFormat.format(time)
}

internal fun String.parseCalendar(pattern: String): Calendar? {
    val simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
    val calendar: Calendar?
    try {
        calendar = Calendar.getInstance()
        // Parsing is lenient here as in convertDateFormat, so a rolled-over date is returned
        // rather than rejected.
        val date: Date = simpleDateFormat.parse(this) as Date
        calendar.time = date
    } catch (e: ParseException) {
        return null
    }
    return calendar
}

internal fun String.isValidDate(pattern: String): Boolean {
    // Logs every input, including inputs that fail.
    Logger.debug("valid date ${this}")
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    // Strict parsing makes "2024-02-30" throw instead of rolling over, which lands in the catch.
    sdf.isLenient = false
    return try {
        val cal: Calendar = Calendar.getInstance()
        cal.time = sdf.parse(this)
        // The round trip rejects text that parses but is not in canonical form. "2024-2-5" with
        // "yyyy-MM-dd" parses, formats back as "2024-02-05", and so returns false.
        this == sdf.format(cal.time)
    } catch (e: Exception) {
        // Catches every exception, so an invalid pattern also gives false instead of throwing.
        false
    }
}

/** The date helpers above in the form the screens call them: `DateUtils.parseCalendar(text, "yyyy-MM-dd")`. */
object DateUtils {

    fun now(): Long = System.currentTimeMillis()

    /**
     * Null text gives null without any parsing.
     */
    fun parseCalendar(text: String?, pattern: String): Calendar? = text?.parseCalendar(pattern)

    fun formatCalendar(calendar: Calendar?, pattern: String): String? = calendar?.formatCalendar(pattern)

    fun convertDateFormat(text: String?, fromPattern: String, toPattern: String): String? =
        text?.convertDateFormat(fromPattern, toPattern)

    /** Milliseconds of an ISO-8601 time such as 2024-01-31T10:00:00.000Z (0 when unreadable). */
    fun parseToMillis(isoTime: String?): Long {
        if (isoTime.isNullOrEmpty()) return 0
        // Tried in order, with milliseconds first and then without. XXX accepts "Z" or an offset
        // such as +07:00, and Locale.US makes parsing independent of the device locale.
        for (pattern in arrayOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX")) {
            try {
                // A null result moves on to the next pattern, and a ParseException is swallowed in
                // the same way.
                return SimpleDateFormat(pattern, Locale.US).parse(isoTime)?.time ?: continue
            } catch (e: ParseException) {
            }
        }
        return 0
    }

    /**
     * Compares in each calendar's own time zone, so the same instant held in two zones on either
     * side of midnight counts as two different days.
     */
    fun isSameDay(first: Calendar, second: Calendar): Boolean =
        first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
}

/** The date in this text read with [pattern], or null. */
fun String.toCalendar(pattern: String): Calendar? = parseCalendar(pattern)
