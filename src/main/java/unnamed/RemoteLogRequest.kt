/*
 * Adds a list of log entries to the fields of an existing BaseRequest.
 */
package unnamed

class RemoteLogRequest(
    request: BaseRequest,
    val remoteLogs: List<LogEntry>
) : BaseRequest(request)
