/*
 * Groups four strings, file, filename, path and vin, into one data class with value equality.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

data class PDIResultModule (
    val file: String,
    val filename: String,
    val path: String,
    val vin: String
)
