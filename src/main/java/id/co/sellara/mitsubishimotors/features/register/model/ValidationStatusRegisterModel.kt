/*
 * Body that checkValidationOTP posts, pairing a value with the c field.
 */
package id.co.sellara.mitsubishimotors.features.register.model

data class ValidationStatusRegisterModel(
    val value: String,

    val c: String
)
