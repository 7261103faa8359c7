package id.co.sellara.mitsubishimotors.features.home.model

/** Body of url-shortener/track-login: the visit id of the short link and the salt. */
data class PostUrlShortener(
    val visit_id: Int? = null,
    val salt: String? = null
)
