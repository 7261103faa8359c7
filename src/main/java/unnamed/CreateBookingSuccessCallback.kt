/*
 * Success callback that wraps booking data in a SuccessResource and posts it to
 * createBookingResultLive for observers.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CreateBookingResultModel

class CreateBookingSuccessCallback(private val viewModel: RealtimeBookingViewModel) :
    ((CreateBookingResultModel.Data?) -> Unit) {
    override fun invoke(result: CreateBookingResultModel.Data?) {
        // A null result posts nothing, so observers receive no update.
        result?.let {
            viewModel.createBookingResultLive.postValue(
                RealtimeBookingViewModel.Resource
                    .SuccessResource(it)
            )
        }
    }
}
