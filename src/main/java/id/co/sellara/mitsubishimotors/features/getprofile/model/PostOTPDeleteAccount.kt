/*
 * Request body for the otp/delete-account-verification POST, carrying code and c; both fields are
 * mutable.
 */
package id.co.sellara.mitsubishimotors.features.getprofile.model

data class PostOTPDeleteAccount (
    var code:String,
    var c: String
)
