/*
 * Holds a success flag together with a TokenState value as one immutable result.
 */
package unnamed

data class DeviceAddResponse(
    val isSuccess: Boolean,
    val tokenState: TokenState
)
