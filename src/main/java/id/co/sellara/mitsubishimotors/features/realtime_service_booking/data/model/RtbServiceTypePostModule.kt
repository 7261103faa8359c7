/*
 * Pairs a required vehicle_id with c, which defaults to empty.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

data class RtbServiceTypePostModule(
        val vehicle_id: Int,
        val c: String = "",
)
