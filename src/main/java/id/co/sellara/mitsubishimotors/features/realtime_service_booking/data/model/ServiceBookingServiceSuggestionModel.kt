/*
 * Response wrapper shaped like the service list model: suggested services, each with sub-services,
 * all fields defaulted.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class ServiceBookingServiceSuggestionModel : BaseDataModel<List<ServiceBookingServiceSuggestionModel.Data>>() {
    data class Data(
        val id: Int = 0,
        val name: String = "",
        val subs: List<SubsModel> = emptyList()
    ) {
        override fun toString(): String {
            return this.name
        }
    }

    data class SubsModel(
        val id: Int = 0,
        val name: String = ""
    ) {
        /**
         * Prints only the name, so sub-services sharing a name print alike despite different ids.
         */
        override fun toString(): String {
            return this.name
        }
    }
}
