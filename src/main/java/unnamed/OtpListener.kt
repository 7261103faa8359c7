package unnamed

/**
 * Told the text of an incoming OTP message, so an OTP screen can fill in the code itself.
 */
interface OtpListener {
    fun onOtpReceived(otp: String?)
}
