/*
 * Immutable vehicle record with identifiers, plate, chassis, variant and colour; qrcode_id and c
 * have defaults, so callers must supply every other field.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

data class VehiclepostModel(
    val vehicle_id: String,
    val car_id: Int,
    val brand_name: String,
    val plate_number: String,
    val vehicle_year: String,
    val vehicle_chassis: String,
    val variant_id: Int,
    val variant_type: String,
    val color: String,
    val stnk_expiry_date: String?,
    val qrcode_id: String? = null,
    val c: String = "",
)
