/*
 * Models one operation's states: idle, loading, empty, success with type, value and input type, or
 * failure with an optional code.
 */
package unnamed

sealed class OperationResult {
    object Idle : OperationResult()
    object Loading : OperationResult()
    data class Success(val type: String, val value: String, val inputType: String) : OperationResult()
    data class OtpValidationFailed(val message: String, val code: String?, val data: String?) : OperationResult()
    data class Failed(val message: String, val code: String?) : OperationResult()
    object Empty : OperationResult()
}
