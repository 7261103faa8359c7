/*
 * Failure callback that posts the error message as an ErrorResource to createBookingResultLive;
 * the ApiResult argument is never read.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CreateBookingResultModel

class CreateBookingErrorCallback(private val viewModel: RealtimeBookingViewModel) : ((String, ApiResult<CreateBookingResultModel.Data?>) -> Unit) {
    override fun invoke(error: String, result: ApiResult<CreateBookingResultModel.Data?>) {
        viewModel.createBookingResultLive.postValue(RealtimeBookingViewModel.Resource.ErrorResource(error))
    }
}
