/*
 * Holds warranty activation values, and only police_number has a default, which is null.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

data class ActivateWarrantyModel(
    val vin: String?,
    val name: String?,
    val phone: String?,
    val police_number: String? = null,
    val c: String
)
