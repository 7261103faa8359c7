package id.co.sellara.mitsubishimotors.features.home.model

/** Data of url-shortener/track-login. */
data class ResultUrlShortener(
    val visit_id: Int? = null
)
