package id.co.sellara.mitsubishimotors.features.ponta.model

import com.google.gson.annotations.SerializedName

/**
 * The redeem key is the signature of ponta_user_id, sent as "c" like the other signed bodies.
 */
data class PontaPostModel(
    val ponta_user_id: String,
    @SerializedName("c") val pontaRedeemKey: String = ""
)
