/*
 * Holds the request fields for a realtime service booking dealer suggestion; coordinates are
 * strings, and the data class gives value equality and copy.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

/**
 * Only booking_id, both tinggal fields, service_recommendation_id, selected_dealer_id and
 * perbaikan accept null; c defaults to an empty string.
 */
data class RtbDealerSuggestionPostModule(
        val booking_id : Int?,
        val vehicle_id: Int,
        val request_date: String,
        val request_time: String,
        val pickup_type:String,
        val tinggal_tanggal_ambil: String?,
        val tinggal_waktu_ambil: String?,
        val customer_latitude: String,
        val customer_longitude: String,
        val service_recommendation_id: Int?,
        val selected_dealer_id: Int?,
        val perbaikan: String?,
        val c: String = ""
)
