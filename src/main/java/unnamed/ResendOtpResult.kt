/*
 * The ResendOtpResult states are the Empty singleton, Success with four string fields, and Failure
 * with a message.
 */
package unnamed

sealed class ResendOtpResult {
    object Empty : ResendOtpResult()
    data class Success(val type: String, val value: String, val inputType: String, val message: String) :
        ResendOtpResult()
    data class Failure(val message: String) : ResendOtpResult()
}
