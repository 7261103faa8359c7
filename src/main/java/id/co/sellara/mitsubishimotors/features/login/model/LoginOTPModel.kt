/*
 * Gives the remaining count that the OTP generate and status calls return.
 */
package id.co.sellara.mitsubishimotors.features.login.model

data class LoginOTPModel (
    val remaining : Int
)
