/*
 * Holds a plate number and a c value for a police-number validation request.
 */
package id.co.sellara.mitsubishimotors.features.getvehicle.model

data class PostValidatePoliceNumberGetVehicle(
    val plate_number: String,
    val c: String
)
