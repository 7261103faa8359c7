/*
 * Reports a failed cost estimation request by posting its message as Resource.ErrorResource to
 * costEstimationLive. CostEstimationSuccessHandler posts successes there too, so one field carries
 * either outcome.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBCostEstimationResultModel

/**
 * Error handler for cost estimation
 */
class CostEstimationErrorHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (String, ApiResult<RTBCostEstimationResultModel.Data>) -> Unit {
    override fun invoke(message: String, result: ApiResult<RTBCostEstimationResultModel.Data>) {
        vm.costEstimationLive.postValue(Resource.ErrorResource(message))
    }
}
