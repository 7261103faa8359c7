/*
 * Carries the VIN to search for, and every field is required.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

data class SearchVINModel(
    val vin: String,
    val c: String
)
