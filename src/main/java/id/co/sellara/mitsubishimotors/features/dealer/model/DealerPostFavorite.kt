/*
 * Carries a required dealer_id and a string c that defaults to empty.
 */
package id.co.sellara.mitsubishimotors.features.dealer.model

data class DealerPostFavorite (
    val dealer_id : Int,
    val c : String = ""
)
