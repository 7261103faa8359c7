/*
 * Forwards log entries to LogcatWriter and swallows any Exception thrown while writing.
 */
package unnamed

internal class LogcatLogger(
    private val config: LogConfig,
) : LogSink {
    override fun log(
        level: Int,
        tag: String,
        subTag: String,
        message: String?,
        e: Throwable?,
    ) {
        try {
            LogcatWriter.write(level, tag, subTag, message, e)
        } catch (ignored: Exception) {
            // no-op
        }
    }

    /**
     * A level passes only if the config or debug mode enables logging, the config level is at
     * least the requested level, and logging is allowed. For example, config level 3 accepts level
     * 2 but rejects level 4.
     */
    override fun isLoggable(level: Int): Boolean {
        return (config.isEnabled || LogEnvironment.isDebugEnabled)
               && config.level >= level
               && LogEnvironment.isLoggingAllowed
    }
}
