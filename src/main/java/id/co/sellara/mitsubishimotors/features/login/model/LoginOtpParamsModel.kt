/*
 * Immutable holder of four strings; flag falls back to "apps" when omitted.
 */
package id.co.sellara.mitsubishimotors.features.login.model

data class LoginOtpParamsModel(
        val type: String,
        val value: String,
        val flag: String = "apps",
        val c: String
)
