/*
 * Contract for validating tokens and events, building requests and payloads, fetching settings and
 * registering a callback.
 */
package unnamed

import org.json.JSONException

internal interface RemoteCallHandler {
    fun isValidToken(token: String): Boolean
    fun buildRequest(deviceAuthorization: ReportAddRequest): ReportAddResponse

    @Throws(JSONException::class)
    fun getSettings(): DeviceAuthorizationResponse
    fun isValidEvent(ts: PayloadRequest): Boolean
    fun createPayload(myRequest: RequestResult): Holder
    fun setCallback(callBack: RemoteLogRequest)
}
