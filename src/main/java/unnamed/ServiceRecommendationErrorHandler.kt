/*
 * Reports a failed service recommendation request by posting its message as Resource.ErrorResource
 * to recommendationResultLive, which ServiceRecommendationSuccessHandler also fills.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult

class ServiceRecommendationErrorHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (String, ApiResult<List<RTBServiceRecommendationResult.Data>>) -> Unit {
    override fun invoke(message: String, result: ApiResult<List<RTBServiceRecommendationResult.Data>>) {
        vm.recommendationResultLive.postValue(Resource.ErrorResource(message))
    }
}
