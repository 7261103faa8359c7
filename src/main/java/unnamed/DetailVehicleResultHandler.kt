/*
 * Stores a loaded vehicle detail and starts the follow-up loads for the same vehicleId in one
 * coroutine; null data changes nothing.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDetailModel
import kotlinx.coroutines.launch

class DetailVehicleResultHandler(private val viewModel: VehicleViewModel, private val vehicleId: Int) : (VehicleDetailModel.Data?) -> Unit {

    override fun invoke(data: VehicleDetailModel.Data?) {
        viewModel.handleDetail(data)
    }
    internal fun VehicleViewModel.handleDetail(data: VehicleDetailModel.Data?) {
        if (data != null) {
            vehicleDetailMutable.value = data
            // The calls in this block run in order, but launch returns without waiting, so the
            // refreshViewModel below may run before these loads finish.
            launch {
                setUserVehicleId(vehicleId)
                // A null vin is passed on as an empty string.
                invokeVehicleHistory(data.vin ?: "")
                invokeInsuranceBenefit(vehicleId)
                fetchInfographic(vehicleId)
                invokeDigitalDocument(vehicleId)
                invokePackageInfo(vehicleId)
            }
            refreshViewModel()
        }
    }

}
