/*
 * Reports a failed dealer suggestion request by posting its message as Resource.ErrorResource to
 * dealerResultLive, which DealerSuggestionSuccessHandler also fills with successful lists.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.DealerSuggestionResultModel

/**
 * Error handler for dealer suggestions
 */
class DealerSuggestionErrorHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (String, ApiResult<List<DealerSuggestionResultModel.Data>>) -> Unit {
    override fun invoke(message: String, result: ApiResult<List<DealerSuggestionResultModel.Data>>) {
        vm.dealerResultLive.postValue(Resource.ErrorResource(message))
    }
}
