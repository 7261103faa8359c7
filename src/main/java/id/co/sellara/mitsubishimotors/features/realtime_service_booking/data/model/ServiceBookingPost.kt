/*
 * Holds booking request fields, with the vehicle and dealer ids as strings but the service ids as
 * integers.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

/**
 * qrcode_id and coupon_name default to null; c and flag default to empty strings.
 */
data class ServiceBookingPost(
        val vehicle_id: String,
        val dealer_id: String,
        val service_id: Int,
        val service_sub_id: Int?,
        val date: String,
        val time: String,
        val complaint: String,
        val qrcode_id: String? = null,
        val c: String = "",
        val flag: String = "",
        val coupon_name:String? = null
) {

}
