/*
 * Posts service recommendations as Resource.SuccessResource to recommendationResultLive. A null
 * list posts nothing, whereas an empty list reaches observers as a success.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult

class ServiceRecommendationSuccessHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (List<RTBServiceRecommendationResult.Data>?) -> Unit {
    override fun invoke(data: List<RTBServiceRecommendationResult.Data>?) {
        data?.let { vm.recommendationResultLive.postValue(Resource.SuccessResource(it)) }
    }
}
