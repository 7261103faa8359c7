/*
 * Carries four required strings: fcm_token, type, status and c.
 */
package id.co.sellara.mitsubishimotors.setting.model

data class ToogleNotifPostModel(
    val fcm_token: String,
    val type: String,
    val status: String,
    val c: String
)
