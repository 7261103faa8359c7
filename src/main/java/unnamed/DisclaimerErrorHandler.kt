/*
 * Reports a failed disclaimer request by posting its message as Resource.ErrorResource to
 * disclaimerEvent, which DisclaimerSuccessHandler also fills on success.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RealtimeBookingDisclaimerModel

/**
 * Error handler for disclaimer
 */
class DisclaimerErrorHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (String, ApiResult<RealtimeBookingDisclaimerModel.Data>) -> Unit {
    override fun invoke(message: String, result: ApiResult<RealtimeBookingDisclaimerModel.Data>) {
        vm.disclaimerEvent.postValue(Resource.ErrorResource(message))
    }
}
