/*
 * Immutable data class pairing a required email string with a c string.
 */
package id.co.sellara.mitsubishimotors.features.login.model

data class PostForgotPasswordModel(
        val email: String,
        val c: String
)
