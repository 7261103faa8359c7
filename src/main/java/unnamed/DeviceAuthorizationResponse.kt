/*
 * Holds a request result: success flag, nullable token and response code.
 */
package unnamed

internal data class DeviceAuthorizationResponse(
    val isSuccess: Boolean,
    val token: String?,
    val responseCode: Int
)
