/*
 * Body that RegisterDataSource.otpRegisterValidation posts to the otp/verification endpoint.
 */
package id.co.sellara.mitsubishimotors.features.register.model

data class PostRegValidation(
    val code: String,
    val device_id: String,
    val action: String,
    val type: String,
    val value: String,
    val c: String
)
