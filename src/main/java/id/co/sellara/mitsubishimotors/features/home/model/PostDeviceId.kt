package id.co.sellara.mitsubishimotors.features.home.model

/** Body of register_device: the push token, the platform and the salt signature. */
data class PostDeviceId(
    val fcm_token: String?,
    val type: String,
    val signature: String
)
