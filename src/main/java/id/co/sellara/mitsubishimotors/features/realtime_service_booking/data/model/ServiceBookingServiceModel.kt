/*
 * Response wrapper whose payload is a list of services, each with a list of sub-services; every
 * field has a default.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class ServiceBookingServiceModel : BaseDataModel<List<ServiceBookingServiceModel.Data>>() {
    data class Data(
        val id: Int = 0,
        val name: String = "",
        val subs: List<SubsModel> = emptyList()
    ) {
        /**
         * String form is just the name; equality still compares id, name and subs.
         */
        override fun toString(): String {
            return this.name
        }
    }

    data class SubsModel(
        val id: Int = 0,
        val name: String = ""
    ) {
        override fun toString(): String {
            return this.name
        }
    }
}
