/*
 * Body of RegisterDataSource.otpRegister, whose flag defaults to "apps" unless given.
 */
package id.co.sellara.mitsubishimotors.features.register.model

data class PostRegisterOtp  (
    val type: String,
    val value: String,
    val name: String,
    val flag: String = "apps",
    val c: String
)
