/*
 * Immutable request data whose superclass is built from the wrapped baseRequest.
 */
package unnamed

public data class ReportAddRequest(
    val baseRequest: BaseRequest,
    val requestId: String,
    val reportAddPayload: ReportAddPayload,
    val shouldSendRequestToTestServer: Boolean
) : BaseRequest(baseRequest)
