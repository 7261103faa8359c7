/*
 * Posts fetched disclaimer data as Resource.SuccessResource to disclaimerEvent. Null data posts
 * nothing, so observers keep whatever they last received.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RealtimeBookingDisclaimerModel

/**
 * Success handler for disclaimer
 */
class DisclaimerSuccessHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (RealtimeBookingDisclaimerModel.Data?) -> Unit {
    override fun invoke(data: RealtimeBookingDisclaimerModel.Data?) {
        data?.let { vm.disclaimerEvent.postValue(Resource.SuccessResource(it)) }
    }
}
