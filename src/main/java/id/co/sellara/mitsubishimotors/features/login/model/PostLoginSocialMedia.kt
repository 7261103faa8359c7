/*
 * Immutable data class in which email, nama, profile_picture and social_media_id accept null,
 * while device_id and type must be given.
 */
package id.co.sellara.mitsubishimotors.features.login.model

data class PostLoginSocialMedia(
		val device_id: String,
		val email: String?,
		val nama: String?,
		val profile_picture: String?,
		val social_media_id: String?,
		val type: String,
		val c: String = ""
)
