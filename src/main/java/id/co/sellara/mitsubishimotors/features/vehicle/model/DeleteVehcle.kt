/*
 * Plain data holder with an integer vehicle id and a string defaulting to empty.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

data class DeleteVehcle(
    val vehicle_id: Int,
    val c: String= ""
)
