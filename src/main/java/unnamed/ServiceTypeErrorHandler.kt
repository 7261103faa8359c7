/*
 * Reports a failed service type request by posting its message as Resource.ErrorResource to
 * serviceTypeDetailLive, the field that ServiceTypeSuccessHandler fills on success.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel

/**
 * Error handler for service type
 */
class ServiceTypeErrorHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (String, ApiResult<RTBServiceTypeResultModel.Data>) -> Unit {
    override fun invoke(message: String, result: ApiResult<RTBServiceTypeResultModel.Data>) {
        vm.serviceTypeDetailLive.postValue(Resource.ErrorResource(message))
    }
}
