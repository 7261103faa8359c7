/*
 * A logger that filters by level: debug, info and error reach the subclass's write only when
 * isEnabledFor accepts the level. The companion's static helpers bypass minLevel entirely and
 * write straight to android.util.Log under the tag "Logger2". d and a map to debug, and
 * error(Throwable) maps to c.
 */
package unnamed

abstract class Logger2(level: LogLevel) {
    var minLevel: LogLevel = level

    fun debug(msg: String) {
        log(LogLevel.DEBUG, msg)
    }

    fun error(msg: String) {
        log(LogLevel.ERROR, msg)
    }

    private fun log(level: LogLevel, message: String?) {
        if (!isEnabledFor(level)) return
        write(level, message)
    }

    abstract fun write(level: LogLevel, message: String?)

    val level: LogLevel
        get() = minLevel

    fun info(msg: String) {
        log(LogLevel.INFO, msg)
    }

    private fun isEnabledFor(level: LogLevel): Boolean {
        // Enum compareTo orders by ordinal; with minLevel at ordinal 2, levels of ordinal 2 or
        // higher pass.
        return minLevel.compareTo(level) <= 0
    }

    fun isLoggable(lvl: LogLevel): Boolean {
        return minLevel.compareTo(lvl) <= 0
    }

    /** The app's own log lines (Logger2.log/debug/info/d/a, errors through c/error), sent to Logcat. */
    companion object {
        private const val TAG = "Logger2"

        /**
         * String.format runs only when args are given, so a lone message containing % is logged as
         * it is; a null message becomes "null".
         */
        private fun format(message: String?, args: Array<out Any?>) =
            if (args.isEmpty()) message.toString() else String.format(message.toString(), *args)

        fun log(message: String?, vararg args: Any?) { android.util.Log.d(TAG, format(message, args)) }
        fun debug(message: String?, vararg args: Any?) { android.util.Log.d(TAG, format(message, args)) }
        fun info(message: String?, vararg args: Any?) { android.util.Log.i(TAG, format(message, args)) }
        fun d(message: String?) = debug(message)
        fun a(message: String?) = debug(message)
        fun c(error: Throwable) { android.util.Log.e(TAG, error.message, error) }
        fun error(error: Throwable) = c(error)
    }
}
