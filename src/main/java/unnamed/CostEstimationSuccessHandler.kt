/*
 * Posts a fetched cost estimation as Resource.SuccessResource to costEstimationLive, the field
 * that CostEstimationErrorHandler also uses. Null data posts nothing and leaves the last value.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBCostEstimationResultModel

/**
 * Success handler for cost estimation
 */
class CostEstimationSuccessHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (RTBCostEstimationResultModel.Data?) -> Unit {
    override fun invoke(data: RTBCostEstimationResultModel.Data?) {
        data?.let { vm.costEstimationLive.postValue(Resource.SuccessResource(it)) }
    }
}
