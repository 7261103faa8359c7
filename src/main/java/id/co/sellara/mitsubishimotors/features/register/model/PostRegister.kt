/*
 * Body of RegisterDataSource.register; c may be omitted and takes its default.
 */
package id.co.sellara.mitsubishimotors.features.register.model

data class PostRegister (
    val email: String,
    val is_newsletter: String,
    val password: String,
    val c: String = ""
)
