package id.co.sellara.mitsubishimotors.features.dealer.model

/**
 * Untuk keperluan display nama dealer berdasarkan id_dealer
 */

data class SimpleDealerModel(val id_dealer : Int, val dealerName : String) {
    /**
     * Only the name is shown as text; id_dealer is left out.
     */
    override fun toString(): String {
        return dealerName
    }
}
