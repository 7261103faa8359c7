/*
 * Posts the failure message of a create-booking request as Resource.ErrorResource to
 * createBookingResultLive, the same field CreateBookingSuccessHandler fills on success.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CreateBookingResultModel

class CreateBookingErrorHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (String, ApiResult<CreateBookingResultModel.Data>) -> Unit {
    override fun invoke(message: String, result: ApiResult<CreateBookingResultModel.Data>) {
        vm.createBookingResultLive.postValue(Resource.ErrorResource(message))
    }
}
