/*
 * Pairs a required dealer_id with c, which defaults to empty.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

data class RtbServiceAdvisorPostModule(
        val dealer_id: Int,
        val c: String = ""
)
