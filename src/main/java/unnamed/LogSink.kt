/*
 * Log destination contract taking a level, tag, message, optional source and throwable for each
 * entry.
 */
package unnamed

interface LogSink {
    fun log(level: Int, tag: String, message: String, source: String?, throwable: Throwable?)
    fun isLoggable(level: Int): Boolean
}
