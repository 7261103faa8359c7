/*
 * Request body for check_version_app; platform defaults to "android" unless a caller passes
 * another value.
 */
package id.co.sellara.mitsubishimotors.features.home.model

data class CheckVersionModel(
    val app_version: String,
    val platform: String = "android",
    val c: String
)
