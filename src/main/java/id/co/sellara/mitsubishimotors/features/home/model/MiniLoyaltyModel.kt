package id.co.sellara.mitsubishimotors.features.home.model

/** Home banner of the mini-loyalty programme; urlMiniLoyalty is the page the banner opens. */
data class MiniLoyaltyModel(
    val id: Int? = null,
    val type: String? = null,
    val asset: String? = null,
    val urlMiniLoyalty: String? = null
)
