/*
 * Pairs a non-null integer id with a non-null name, with no defaults.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking.model

data class Sales(
    val id: Int,
    val name: String
)
