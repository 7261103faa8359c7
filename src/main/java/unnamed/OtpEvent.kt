package unnamed

/**
 * Outcome of an account-deletion OTP step: the code went out (to [methodValue] by [inputType]), or
 * the server refused it with its code and JSON.
 */
sealed class OtpEvent {
    data class Success(val message: String, val inputType: String?, val methodValue: String?) : OtpEvent()
    data class Failed(val message: String, val responseCode: String?, val responseJson: String?) : OtpEvent()
}
