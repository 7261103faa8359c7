/*
 * Reports a failed car accessories request by posting its message as Resource.ErrorResource to
 * accessoriesResultLive, which CarAccessoriesSuccessHandler also fills on success.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel

/**
 * Error handler for car accessories
 */
class CarAccessoriesErrorHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (String, ApiResult<List<CarAccessoriesResultModel.Data>>) -> Unit {
    override fun invoke(message: String, result: ApiResult<List<CarAccessoriesResultModel.Data>>) {
        vm.accessoriesResultLive.postValue(Resource.ErrorResource(message))
    }
}
