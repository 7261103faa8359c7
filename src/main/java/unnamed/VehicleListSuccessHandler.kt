/*
 * Sets vehicleListData to a fetched vehicle list, adds the list to vehicleListRaw and calls
 * hideLoading. All three steps are skipped when data is null.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel

/**
 * Success handler for vehicle list
 */
class VehicleListSuccessHandler(
    private val vm: RealtimeBookingViewModel
) : (List<VehicleModel.Data>?) -> Unit {
    override fun invoke(data: List<VehicleModel.Data>?) {
        data?.let {
            vm.vehicleListData.value = it
            // Items are added to vehicleListRaw rather than replacing it, so unlike
            // vehicleListData it can still hold vehicles from earlier calls.
            vm.vehicleListRaw.addAll(it)
            vm.hideLoading()
        }
    }
}
