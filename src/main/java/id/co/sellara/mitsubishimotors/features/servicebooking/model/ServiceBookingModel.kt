/*
 * Describes a list of service bookings by giving BaseDataModel a List of Data summary records.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class ServiceBookingModel :  BaseDataModel<List<ServiceBookingModel.Data>>() {
    /**
     * Holds a subset of the detail record's fields; each is nullable but defaults to 0 or an empty
     * string rather than null.
     */
    data class Data(
        val booking_id: Int? = 0,
        val brand_name: String? = "",
        val date: String? = "",
        val dealer_name: String? = "",
        val dealer_nickname: String? = "",
        val dealer_status: String? = "",
        val dealer_type: String? = "",
        val plate_number: String? = "",
        val service_description: String? = "",
        val status: String? = "",
        val time: String? = "",
        val vehicle_id: Int? = 0
    )
}
