/*
 * Pairs a vin string with the field c in one data class with value equality.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

data class PDIModule (
    val c: String,
    val vin: String
)
