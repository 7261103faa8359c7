/*
 * Carries a VIN request, where send_to_email is false unless set explicitly.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

data class PDIPKTVinModel(
    val vin: String,
    val send_to_email: Boolean = false,
    val c: String
)
