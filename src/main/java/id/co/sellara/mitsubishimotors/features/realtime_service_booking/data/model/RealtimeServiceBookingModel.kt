/*
 * Represents a booking response by binding BaseDataModel's payload type to a list of the nested
 * Data entries, one entry per realtime service booking.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class RealtimeServiceBookingModel : BaseDataModel<List<RealtimeServiceBookingModel.Data>>() {
    /**
     * Every property is nullable but has a default of 0 or an empty string, so Data() can be built
     * with no arguments.
     */
    data class Data(

        val booking_id : Int? = 0,
        val brand_name : String? = "",
        val date : String? = "",
        val dealer_name : String? = "",
        val dealer_nickname : String? = "",
        val dealer_status : String? = "",
        val dealer_type : String? = "",
        val plate_number : String? = "",
        val vin : String? = "",
        val service_description : String? = "",
        val service_booking_type : String? = "",
        val status : String? = "",
        val time : String? = "",
        val vehicle_id : Int? = 0

    )
}
