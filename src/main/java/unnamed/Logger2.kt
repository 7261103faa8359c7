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

    /**
     * A message passes when minLevel compares at or below its level in LogLevel ordering.
     */
    private fun isEnabledFor(level: LogLevel): Boolean {
        return minLevel.compareTo(level) <= 0
    }

    /**
     * Same test as isEnabledFor, exposed so callers can check before building a message.
     */
    fun isLoggable(lvl: LogLevel): Boolean {
        return minLevel.compareTo(lvl) <= 0
    }

    /** The app's debug log (Logger) under this name: `Logger2.log("...")`. */
    companion object {
        fun log(message: Any?, vararg args: Any?) = Logger.log(message, *args)
        fun debug(message: Any?, vararg args: Any?) = Logger.debug(message, *args)
        fun info(message: Any?, vararg args: Any?) = Logger.info(message, *args)
        fun error(message: Any?, vararg args: Any?) = Logger.error(message, *args)
    }

}
