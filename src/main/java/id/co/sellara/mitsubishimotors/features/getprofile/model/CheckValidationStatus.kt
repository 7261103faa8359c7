/*
 * Request body for the otp/validation-status POST, carrying value and c.
 */
package id.co.sellara.mitsubishimotors.features.getprofile.model

data class CheckValidationStatus(
    val value: String,
    val c: String)
