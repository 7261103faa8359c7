/*
 * Holds a dealer's id, names, code, type, status and address; only id lacks a default.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

data class DealerModel(
    val id: Int?,
    val nickname: String? = "",
    val name: String? = "",
    val codename: String? = "",
    val type: String? = "",
    val status: String? = "",
    val address: String? = "",
)
