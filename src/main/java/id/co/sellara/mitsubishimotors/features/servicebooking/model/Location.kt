/*
 * Holds one province's id and name, both nullable, with defaults of zero and empty.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking.model

data class Location(
    val province_id: Int? = 0,
    val province_name: String? = ""
)
