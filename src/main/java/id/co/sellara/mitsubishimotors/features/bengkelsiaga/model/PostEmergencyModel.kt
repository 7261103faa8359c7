/*
 * Body for both emergency form endpoints: location, date and time are required strings, while
 * address, title, description and user_vehicle_id may be null.
 */
package id.co.sellara.mitsubishimotors.features.bengkelsiaga.model

data class PostEmergencyModel(
    val latitude: String,
    val longitude: String,

    val date: String,
    val time: String,
    val address: String? = null,

    val title: String? = null,
    val description: String? = null,

    val c: String = "",
    val flag: String = "",
    val user_vehicle_id: Int? = null
)
