package unnamed

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Dates as the API writes them ("yyyy-MM-dd", ISO times) and as the screens show them. */
object DateUtils {

    fun now(): Long = System.currentTimeMillis()

    /** The date in [text] read with [pattern], or null when it does not match. */
    fun parseCalendar(text: String?, pattern: String): Calendar? {
        if (text.isNullOrEmpty()) return null
        return try {
            val date = SimpleDateFormat(pattern, Locale.getDefault()).parse(text) ?: return null
            Calendar.getInstance().apply { time = date }
        } catch (e: ParseException) {
            null
        }
    }

    fun formatCalendar(calendar: Calendar?, pattern: String): String? =
        calendar?.let { SimpleDateFormat(pattern, Locale.getDefault()).format(it.time) }

    fun convertDateFormat(text: String?, fromPattern: String, toPattern: String): String? =
        formatCalendar(parseCalendar(text, fromPattern), toPattern)

    /** Milliseconds of an ISO-8601 time such as 2024-01-31T10:00:00.000Z (0 when unreadable). */
    fun parseToMillis(isoTime: String?): Long {
        if (isoTime.isNullOrEmpty()) return 0
        for (pattern in arrayOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss")) {
            try {
                return SimpleDateFormat(pattern, Locale.US).parse(isoTime)?.time ?: continue
            } catch (e: ParseException) {
            }
        }
        return 0
    }

    fun isSameDay(first: Calendar, second: Calendar): Boolean =
        first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
}

/** The date in this text read with [pattern], or null. */
fun String.toCalendar(pattern: String): Calendar? = DateUtils.parseCalendar(this, pattern)
