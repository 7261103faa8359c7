// Stand-ins for the MoEngage SDK's log output (LogPrinter, LogcatWriter) and its process-wide logging switches
// (LogEnvironment, LogConfig's checks) that the SDK's log sinks (AndroidLogger, LogcatLogger) call: lines go to Logcat.
package unnamed

import android.util.Log

object LogPrinter {
    fun print(level: Int, tag: String, subTag: String, message: String?, throwable: Throwable?) =
        LogcatWriter.write(level, tag, subTag, message, throwable)
}

/** Writes one line with MoEngage's levels (1 error ... 5 verbose). */
object LogcatWriter {
    fun write(level: Int, tag: String, subTag: String, message: String?, throwable: Throwable?) {
        val priority = when (level) { 1 -> Log.ERROR; 2 -> Log.WARN; 3 -> Log.INFO; 4 -> Log.DEBUG; else -> Log.VERBOSE }
        Log.println(priority, tag, subTag + (message ?: "") + (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
    }
}

/** Process-wide switches: debug logging, and whether logging is allowed at all. */
object LogEnvironment {
    @Volatile
    var isDebugEnabled = false

    @Volatile
    var isLoggingAllowed = true
}

internal val LogConfig.isEnabled: Boolean get() = isEnabledForReleaseBuild

internal fun LogConfig.Companion.isLoggingEnabled() = LogEnvironment.isLoggingAllowed

internal fun LogConfig.Companion.isDebuggable() = LogEnvironment.isDebugEnabled
