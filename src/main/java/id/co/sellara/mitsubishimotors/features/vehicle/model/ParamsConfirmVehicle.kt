/*
 * Pairs a VIN with a numeric variant to confirm a vehicle.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

data class ParamsConfirmVehicle(
    val vin: String,
    val variant: Int,
    val c: String? = ""
)
