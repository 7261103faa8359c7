/*
 * Formats dates as a short day label or 24-hour time in the default locale. If formatting throws,
 * it logs the error and falls back to Date.toString. The same formatting is also available as
 * top-level functions and properties. Other helpers trim a path to its last segment, strip file
 * tags and read the screen width in pixels.
 */
package unnamed

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.formatDay(): String {
    return try {
        val formatter = SimpleDateFormat("EEE, dd MMM", Locale.getDefault())
        formatter.format(this)
    } catch (e: Exception) {
        Logger.e(e)
        return toString()
    }
}

fun Date.formatTime(): String {
    return try {
        val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        formatter.format(this)
    } catch (e: Exception) {
        Logger.e(e)
        return toString()
    }
}

/* The same formats in the forms other holders call them: formatDay(date), date.formatDay. */
@JvmName("formatDayOf")
fun formatDay(date: Date): String = date.formatDay()

@JvmName("formatTimeOf")
fun formatTime(date: Date): String = date.formatTime()

val Date.formatDay: String get() = formatDay()

val Date.formatTime: String get() = formatTime()

/**
 * With no slash, lastIndexOf returns -1, so the whole string is returned; "docs/a.pdf" gives
 * "a.pdf".
 */
fun String.getFileName(): String {
    return substring(lastIndexOf("/") + 1)
}

fun String.stripFileTags(): String {
    return replace("[file] ", "").replace(" [/file]", "")
}

@JvmName("screenWidthOf")
fun getScreenWidth(context: Context): Int = context.getScreenWidth()

fun Context.getScreenWidth(): Int {
    return this.resources.displayMetrics.widthPixels
}
