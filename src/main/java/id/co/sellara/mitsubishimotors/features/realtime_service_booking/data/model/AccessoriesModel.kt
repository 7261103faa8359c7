/*
 * Holds one accessory record; id has no default, so callers must always pass it.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

class AccessoriesModel(
    val id: Int?,
    val car_accessory_id: Int? = 0,
    val title: String? = "",
    val code: String? = "",
    val price: Int? = 0
)
