/*
 * Holds optional dealer search criteria. Every field defaults to null, so a caller sets only the
 * criteria it needs and leaves the rest unset.
 */
package id.co.sellara.mitsubishimotors.features.dealer.model

data class DealerFilter(
    val facility: String? = null,
    val dealerUnit: String? = null,
    val province: Int? = null,
    val city: Int? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val from: String? = null,
    val serviceId: String? = null,
    val types: String? = null,
    val q: String? = null,
    val dealerTypeRamadhan: String? = null,
    val carId: Int? = null,
    val operational_days: String? = null,
    val operational_hour: String? = null
)
