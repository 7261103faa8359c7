/*
 * Wraps an existing request with one stats record and a fixed SDK version string.
 */
package unnamed

// PAYLOAD STAT
class StatRequest(
    request: BaseRequest,
    val stat: InAppStatsRecord
) : BaseRequest(request) {
    val sdkVersion = "6.7.0"
}
