/*
 * Immutable data class of six required strings, none nullable and none defaulted.
 */
package id.co.sellara.mitsubishimotors.features.login.model

data class ValidateOtpParamsModel(
        val code: String,
        val device_id: String,
        val action: String,
        val type: String,
        val value: String,
        val c: String
)
