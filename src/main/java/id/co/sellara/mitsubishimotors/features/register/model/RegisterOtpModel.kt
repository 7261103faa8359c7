/*
 * Payload of the otpRegister response, carrying a single integer named remaining.
 */
package id.co.sellara.mitsubishimotors.features.register.model

data class RegisterOtpModel (
    val remaining: Int
)
