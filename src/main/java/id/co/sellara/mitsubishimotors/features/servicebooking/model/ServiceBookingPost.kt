/*
 * Holds one service booking request; vehicle, dealer, service, date, time and complaint are
 * required, and the other fields have defaults.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking.model

data class ServiceBookingPost(
    val vehicle_id: String,
    val dealer_id: String,
    val service_id: Int,
    val service_sub_id : Int?,
    val date: String,
    val time: String,
    val complaint: String,
    val qrcode_id: String? = null,
    val c: String = "",
    val flag: String? ="",
    val coupon_name : String? = null
)
