/*
 * Holds data_id, which is zero when omitted, and a required is_sales_form flag.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

data class SbResponseModel(
        val data_id: Int = 0,
        val is_sales_form: Boolean
)
