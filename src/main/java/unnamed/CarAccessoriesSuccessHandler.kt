/*
 * Posts fetched car accessories as Resource.SuccessResource to accessoriesResultLive. Null data
 * posts nothing, so observers keep their last value, but an empty list is still posted.
 */
package unnamed

import unnamed.RealtimeBookingViewModel.Resource
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel

/**
 * Success handler for car accessories
 */
class CarAccessoriesSuccessHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (List<CarAccessoriesResultModel.Data>?) -> Unit {
    override fun invoke(data: List<CarAccessoriesResultModel.Data>?) {
        data?.let { vm.accessoriesResultLive.postValue(Resource.SuccessResource(it)) }
    }
}
