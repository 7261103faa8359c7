/*
 * Holds one booking's cost estimate, with total_cost as a Long and timestamps kept as raw strings.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

data class CostEstimationModel(
    val id: Int? = 0,
    val booking_id: Int? = 0,
    val created_at: String? = "",
    val deleted_at: String? = "",
    val total_cost: Long? = 0,
    val updated_at: String? = "",
)
