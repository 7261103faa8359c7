/*
 * Posts suggested dealers as Resource.SuccessResource to dealerResultLive. A null list posts
 * nothing, while an empty list is still posted as a success.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.DealerSuggestionResultModel

/**
 * Success handler for dealer suggestions
 */
class DealerSuggestionSuccessHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (List<DealerSuggestionResultModel.Data>?) -> Unit {
    override fun invoke(data: List<DealerSuggestionResultModel.Data>?) {
        data?.let { vm.dealerResultLive.postValue(Resource.SuccessResource(it)) }
    }
}
