/*
 * Wraps a list of services in BaseDataModel, with each service holding its own list of
 * sub-services.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class ServiceBookingServiceModel : BaseDataModel<List<ServiceBookingServiceModel.Data>>() {

    data class Data(
        val id: Int = 0,
        val name: String = "",
        val subs: List<SubsModel> = emptyList()
    ) {
        /**
         * Returns only the name, so any text built from toString shows just the service name.
         */
        override fun toString(): String {
            return name
        }
    }

    data class SubsModel(
        val id: Int = 0,
        val name: String = ""
    ) {
        /**
         * Returns only the sub-service name, as Data does.
         */
        override fun toString(): String {
            return name
        }
    }
}
