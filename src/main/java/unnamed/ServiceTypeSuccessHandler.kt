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
            // Posts once per service entry, so observers may see only the last one. A null entry's
            // perbaikan becomes an empty list.
            data.service?.forEach {
                vm.perbaikanResultLive.postValue(
                    Resource.SuccessResource(it?.perbaikan ?: emptyList())
                )
            }
        }
    }
}
