package id.co.sellara.mitsubishimotors.features.home.model

import com.google.gson.annotations.SerializedName

/** Body of menu/add-favorite and menu/remove-favorite: menu ids joined by commas, and the salt. */
data class PostMenuItem(
    val id: String,
    @SerializedName("c")
    val subtitle: String
)
