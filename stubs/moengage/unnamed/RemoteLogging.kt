// Stand-ins for the MoEngage SDK's remote logging that the mirror BatchingLogger builds on: the instance's logging
// settings from the remote config (the SDK's default: remote logging off), the time and stack-trace text of a log
// line. The batches it hands over are kept with the instance's in-memory data (SdkDataManager.saveLogs); nothing is sent.
package unnamed

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class LoggerStrategy(val isEnabled: Boolean, val logLevel: Int)

val InstanceConfig.loggerStrategy: LoggerStrategy get() = LoggerStrategy(false, 0)

/** Now, as ISO-8601 UTC text. */
fun currentTimestamp(): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

fun traceToString(throwable: Throwable?): String? = throwable?.let { Log.getStackTraceString(it) }
