/*
 * Wraps a plate number to be sent for validation.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

data class PostValidatePoliceNumber (
    val plate_number: String,
    val c: String
)
