/*
 * Holds a log type, a time string and a RemoteMessage behind read-only getters.
 */
package unnamed

class LogEntry(
    private val logType: String,
    private val time: String,
    private val remoteMessage: RemoteMessage
)
{
    fun getLogType() = logType
    fun getRemoteMessage() = remoteMessage
    fun getTime() = time
}
