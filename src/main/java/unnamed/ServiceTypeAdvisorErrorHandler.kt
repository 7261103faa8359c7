/*
 * Reports a failed service type advisor request by posting its message as Resource.ErrorResource
 * to advisorResultLive, which ServiceTypeAdvisorSuccessHandler also fills.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel

class ServiceTypeAdvisorErrorHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (String, ApiResult<List<ServiceTypeAdvisorResultModel.Data>>) -> Unit {
    override fun invoke(message: String, result: ApiResult<List<ServiceTypeAdvisorResultModel.Data>>) {
        vm.advisorResultLive.postValue(Resource.ErrorResource(message))
    }
}
