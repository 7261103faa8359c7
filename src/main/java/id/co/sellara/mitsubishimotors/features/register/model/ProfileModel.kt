/*
 * Holds a profile with a non-null id and optional name and email.
 */
package id.co.sellara.mitsubishimotors.features.register.model

data class ProfileModel(
    val id: String,
    val name: String?,
    val email: String?
)
