/*
 * Holds a plain id and name pair for a sales entry.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

data class Sales (
    val id: Int,
    val name: String
)
