/*
 * Bundles the required vehicle and dealer ids with nullable perbaikan and
 * service_recommendation_id for a cost estimation request.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

data class RtbCostEstimationPostModule (
    val vehicle_id: Int,
    val dealer_id: Int,
    val perbaikan: String?,
    val service_recommendation_id: Int?,
    val c: String = ""

)
