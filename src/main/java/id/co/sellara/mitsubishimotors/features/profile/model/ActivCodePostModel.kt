/*
 * Request body for sendVerificationCode, carrying phone, otp_type and c.
 */
package id.co.sellara.mitsubishimotors.features.profile.model

data class ActivCodePostModel(
        val phone: String,
        val otp_type: String,
        val c: String
)
