/*
 * Request body for confirmVerificationCode, pairing code with c.
 */
package id.co.sellara.mitsubishimotors.features.profile.model

data class ConfirmActCodePostModel(
        val code: String,
        val c: String
)
