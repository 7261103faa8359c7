/*
 * Data holder with an id and an optional new owner user id, null by default.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

data class DeleteVehicleRevamp(
    val id: Int,
    val new_owner_user_id: Int? = null,
    val c: String= ""
)
