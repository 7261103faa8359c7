package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel

/**
 * Success handler for service type, also extracts perbaikan data
 */
class ServiceTypeSuccessHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (RTBServiceTypeResultModel.Data?) -> Unit {
    override fun invoke(data: RTBServiceTypeResultModel.Data?) {
        data?.let {
            // The detail is posted before any perbaikan lists.
            vm.serviceTypeDetailLive.postValue(Resource.SuccessResource(it))

            val listPerbaikan = mutableListOf<Any?>()
            // Posts the perbaikan of all service entries combined, once. A null entry's
            // perbaikan becomes an empty list.
            data.service?.let { services ->
                vm.perbaikanResultLive.postValue(
                    Resource.SuccessResource(services.flatMap { it?.perbaikan ?: emptyList() })
                )
            }
        }
    }
}
