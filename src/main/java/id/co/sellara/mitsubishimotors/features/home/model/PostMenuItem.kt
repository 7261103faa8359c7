package id.co.sellara.mitsubishimotors.features.home.model

/** Body of menu/add-favorite and menu/remove-favorite: menu ids joined by commas, and the salt. */
data class PostMenuItem(
    val id: String,
    val subtitle: String
)
