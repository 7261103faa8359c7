/*
 * Plain advisor record; id has no default, so callers must pass it, possibly null.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

data class ServiceDdvisorModel(
    val id : Int?,
    val dealer_code: String? = "",
    val registration_number : String? = "",
    val name: String?= ""
)
