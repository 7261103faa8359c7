/*
 * Body of registerSocial: only device_id, type and the defaulted c are non-null.
 */
package id.co.sellara.mitsubishimotors.features.register.model

data class PostRegisterSocialMedia(
    val device_id: String,
    val email: String?,
    val nama: String?,
    val profile_picture: String?,
    val social_media_id: String?,
    val type: String,
    val c : String = ""
)
