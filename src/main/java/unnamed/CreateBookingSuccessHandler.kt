/*
 * Posts a created booking as Resource.SuccessResource to createBookingResultLive. When the
 * response data is null, nothing is posted.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CreateBookingResultModel

class CreateBookingSuccessHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (CreateBookingResultModel.Data?) -> Unit {
    override fun invoke(data: CreateBookingResultModel.Data?) {
        data?.let { vm.createBookingResultLive.postValue(Resource.SuccessResource(it)) }
    }
}
