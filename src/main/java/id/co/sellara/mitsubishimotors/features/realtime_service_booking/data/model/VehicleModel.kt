/*
 * Holds one vehicle's identifying fields; every field except id defaults to an empty string or
 * zero.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

data class VehicleModel(
    val id: Int?,
    val vin_number: String? = "",
    val plate_number: String? = "",
    val production_year: String? = "",
    val name: String? = "",
    val variant_id: Int? = 0,
    val color_id: Int? = 0,
    val color: String? = ""
)
