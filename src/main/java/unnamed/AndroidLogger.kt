/*
 * Log sink that prints through LogPrinter only when logging is enabled and the app is debuggable,
 * whatever the level, and swallows exceptions from printing.
 */
package unnamed

class AndroidLogger : LogSink {

    override fun isLoggable(level: Int) = LogConfig.run { isLoggingEnabled() && isDebuggable() }

    override fun log(level: Int, tag: String, subTag: String, message: String?, throwable: Throwable?) {

        try {
            LogPrinter.print(level, tag, "", message, throwable)
        } catch (e: Exception) {
            // failures while logging are ignored
        }
    }
}
