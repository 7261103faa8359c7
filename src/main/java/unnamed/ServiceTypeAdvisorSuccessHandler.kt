/*
 * Posts service type advisors as Resource.SuccessResource to advisorResultLive. With null data
 * nothing is posted, and observers keep their previous value.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel

class ServiceTypeAdvisorSuccessHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (List<ServiceTypeAdvisorResultModel.Data>?) -> Unit {
    override fun invoke(data: List<ServiceTypeAdvisorResultModel.Data>?) {
        data?.let { vm.advisorResultLive.postValue(Resource.SuccessResource(it)) }
    }
}
