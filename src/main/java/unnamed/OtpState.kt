package unnamed

/** State of resending an account-deletion OTP, by [method] ("email", "sms", "whatsapp"). */
sealed class OtpState {
    object Idle : OtpState()
    object Loading : OtpState()
    data class Success(val message: String, val method: String) : OtpState()
    data class Error(val message: String) : OtpState()
}
